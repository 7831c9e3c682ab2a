/*
 * Backs a seven-cell week strip that ends at the adapter's calendar date. Each cell shows a
 * weekday letter, a check mark when that date is among the recorded dates loaded from the
 * database, and a pointer marking the selected cell. setCalendar swaps the calendar and calls
 * refresh, which reloads the recorded dates and redraws. select moves the pointer using the
 * reference that getView keeps to the selected cell's pointer.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.foodtrack.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Set;

/**
 * Adapter to display a calendar for a week.
 * 
 * 
 */
public class WeekDatesAdapter extends BaseAdapter {
	public static final String TAG = WeekDatesAdapter.class.getSimpleName();
	private Context context;
	private Calendar calendar;
	private Set recordedDates;
	/**
	 * Cell index from 0 to 6; it starts at 6, the cell for the calendar date itself.
	 */
	private int selectedPosition;
	private ImageView selectedPointer;

	public WeekDatesAdapter(Context context, Calendar calendar) {
		this.context = context;
		this.calendar = calendar;
		selectedPosition = 6;
		refresh();
	}

	@Override
	public int getCount() {
		return 7;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public final void refresh() {
		Calendar startCal = Calendar.getInstance();
		
		// transfer date from calendar view
		startCal.setTime(calendar.getTime());
		// day of month -6 rolls back to six days before the end of the previous month
		startCal.set(Calendar.DATE, -6);
		
		// The end bound is the adapter's own calendar object, so the query ends at the current
		// calendar date.
		Calendar endCal = calendar;
		
		FoodTrackDatabase db = FoodTrackDatabase.getInstance(context);
		recordedDates = db.getDatesBetween(startCal, endCal);
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalendarItemHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.calendar_item, null);
			holder = new CalendarItemHolder();
			holder.dateView = (TextView) convertView
					.findViewById(R.id.tvCalendarDate);
			holder.checkIcon = (ImageView) convertView
					.findViewById(R.id.ivCalendarIcon);
			holder.pointerView = (ImageView) convertView
					.findViewById(R.id.ivCalendarPointer);
			convertView.setTag(holder);
		} else {
			holder = (CalendarItemHolder) convertView.getTag();
		}
		// get the day of last week
		Calendar date = (Calendar) calendar.clone();
		// Cell 6 is the calendar date and cell 0 is six days earlier; position 2, for example,
		// gives the calendar date minus 4 days. Working on a clone leaves the shared calendar
		// unchanged.
		date.add(Calendar.DATE, position - 6);
		// Date is displayed as single character
		SimpleDateFormat formatter = new SimpleDateFormat("E", Locale.US);
		// Only the first letter of the US short weekday name is shown, so Tue and Thu both appear
		// as T.
		holder.dateView.setText(formatter.format(date.getTime()).substring(0, 1));

		// Check if there are entries for the day and show the check mark
		formatter = new SimpleDateFormat("yyyyMMdd", Locale.US);
		// Recorded dates are matched as eight-digit year-month-day strings built with this same
		// pattern.
		if (recordedDates.contains(formatter.format(date.getTime()))) {
			holder.checkIcon.setImageResource(R.drawable.check_on);
		} else {
			holder.checkIcon.setImageResource(R.drawable.check_off);
		}
		if (position == selectedPosition) {
			holder.pointerView.setSelected(true);
			// Remembered so that select can clear this pointer without searching the cell views.
			selectedPointer = holder.pointerView;
		} else {
			holder.pointerView.setSelected(false);
		}
		return convertView;
	}

	/**
	 * Refresh calendar on selection
	 * 
	 * @param date
	 */
	public final void setCalendar(Calendar date) {
		this.calendar = date;
		refresh();
	}

	/**
	 * Expects getView to have bound the selected cell's pointer first, because the previous
	 * pointer is deselected before the new image takes its place.
	 */
	public final void select(int position, View image) {
		selectedPosition = position;
		selectedPointer.setSelected(false);
		selectedPointer = (ImageView) image;
		selectedPointer.setSelected(true);
		super.notifyDataSetChanged();
	}

	public final int getSelectedPosition() {
		return selectedPosition;
	}
}
