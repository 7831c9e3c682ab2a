/*
 * Shows a food journal one week at a time. selectedDate marks the last of the seven visible days,
 * and the week grid's selected position picks one day within them. That day's food groups and
 * calorie and fat totals then fill the list below. The arrow buttons shift selectedDate by a week
 * and redraw through updateWeekRange, which also reloads the day. Listeners in the same package
 * read selectedDate and weekAdapter directly. The add-item listener launches with request code 1,
 * and handleActivityResult recomputes totals when that request returns OK.
 */
package com.alveren.foodtrack.screens;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FoodGroup;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.FoodWallAdapter;
import com.alveren.foodtrack.database.WeekDatesAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class JournalFragment extends BaseFragment implements View.OnClickListener {
	public static final String TAG = JournalFragment.class.getSimpleName();
	Calendar selectedDate;
	WeekDatesAdapter weekAdapter;

	private Calendar today;
	private ListView foodwallList;
	private TextView weekDatesText;
	private View addItemFooter;
	private TextView foodwallNutrientsText;
	private TextView foodwallDateText;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.journal_screen, container, false);
		root.findViewById(R.id.llBtnJournalLeft).setOnClickListener(this);
		root.findViewById(R.id.llBtnJournalRight).setOnClickListener(this);

		// today and selectedDate start as the same instant, which the right-arrow check in onClick
		// relies on.
		this.today = Calendar.getInstance();
		this.selectedDate = (Calendar) today.clone();

		weekDatesText = (TextView) root.findViewById(R.id.tvWeekDates);
		weekAdapter = new WeekDatesAdapter(context, selectedDate);
		GridView dates = (GridView) root.findViewById(R.id.gridDates);
		dates.setAdapter(weekAdapter);

		foodwallDateText = (TextView) root.findViewById(R.id.tvFoodwallDate);
		foodwallNutrientsText = (TextView) root.findViewById(R.id.tvFoodwallNutrients);
		foodwallList = (ListView) root.findViewById(R.id.lvFoodwall);
		addItemFooter = getActivity().getLayoutInflater().inflate(R.layout.foodwall_add_item, foodwallList, false);
		foodwallList.addFooterView(addItemFooter);
		View addItemButton = root.findViewById(R.id.btnAddItem);
		JournalDayClickListener addItemListener = new JournalDayClickListener( this );
		addItemButton.setOnClickListener(addItemListener);
		MoveTouchListener calendarTouchListener = new MoveTouchListener( this );
		dates.setOnTouchListener(calendarTouchListener);
		JournalItemClickListener l = new JournalItemClickListener( this );
		dates.setOnItemClickListener(l);
		return root;
	}

	@Override
	public final void onResume() {
		super.onResume();
		updateWeekRange();
		updateDayContent();
	}

	/**
	 * Refresh weekly range view. Will trigger {@link #updateDayContent()}
	 * internally.
	 */
	private void updateWeekRange() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM. d", Locale.US);
		Calendar clone = (Calendar) selectedDate.clone();
		// The label runs from six days before selectedDate up to selectedDate, matching the seven
		// grid cells.
		clone.add(Calendar.DATE, -6);
		this.weekDatesText.setText(dateFormat.format(clone.getTime()) + " - "
				+ dateFormat.format(selectedDate.getTime()));
		this.weekAdapter.setCalendar(selectedDate);

		updateDayContent();
	}

	/** Refresh daily food summary view based on currently selected day */
	final void updateDayContent() {
		Calendar clone = (Calendar) selectedDate.clone();
		// Same offset as the add-item listener: position 6 is selectedDate and each lower position
		// is one day earlier.
		clone.add(Calendar.DATE, weekAdapter.getSelectedPosition() - 6);

		SimpleDateFormat longDateFormat = new SimpleDateFormat("E. MMMM d, yyyy", Locale.US);
		String longDate = longDateFormat.format(clone.getTime());

		// Detaches the previous day's adapter before the new day's summary is queried.
		foodwallList.setAdapter(null);
		FoodGroup[] daySummary = FoodTrackDatabase.getInstance(context).getDaySummaries(clone.getTime());
		FoodWallAdapter adapter = new FoodWallAdapter(context, daySummary);
		adapter.sortGroupsByDate();
		foodwallList.setAdapter(adapter);

		double[] dailyTotals = AppDataHelper.getDailyTotals(context, clone.getTime());
		// Index 0 is read as calories and index 1 as fat. A zero calorie total hides the whole
		// line even when fat is non-zero.
		if (dailyTotals[0] != 0) {
			// calories
			String totalText = "Total: " + FoodUtils.formatWhole(dailyTotals[0]) + " "
					+ getResources().getString(R.string.calories) + ", "

					// fat text
					+ FoodUtils.formatOneDecimal(dailyTotals[1]) + " " + getResources().getString(R.string.fats);
			this.foodwallNutrientsText.setText(totalText);
			this.foodwallNutrientsText.setVisibility(View.VISIBLE);
		} else
			this.foodwallNutrientsText.setVisibility(View.GONE);
		this.foodwallDateText.setText(Html.fromHtml(longDate));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBtnJournalRight: {
			// Calendar.equals needs the same instant, so the right arrow works only after left
			// presses. For example, two lefts then one right leaves the view one week back, and a
			// second right brings selectedDate back to today, after which further rights are
			// ignored.
			if (!selectedDate.equals(today)) {
				selectedDate.add(Calendar.DATE, 7);
				updateWeekRange();
			}
			break;
		}
		case R.id.llBtnJournalLeft: {
			// Going back has no lower bound.
			selectedDate.add(Calendar.DATE, -7);
			updateWeekRange();
			break;
		}
		}
	}

	@Override
	public final void refresh() {
		this.updateWeekRange();
	}

	@Override
	public final void handleActivityResult(int requestCode, int resultCode) {
		// Only request code 1 with RESULT_OK recomputes stored totals, refreshes the grid and
		// clears ready. Any other result leaves ready as the add-item listener set it.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				AppDataHelper.requestRecompute(context);
				weekAdapter.refresh();
				ready = false;
			}
		}
	}
}
