/*
 * Shows a seven-day report ending at reportEndDate: food-group percentages, high-fat items with
 * suggested replacements, and average calories and fat against the stored goals. On a resume with
 * no end date set, it loads the latest report end date from preferences, or creates one six days
 * ahead and stores it. Each resume logs an analytics event. Every view update goes through
 * updateReport, which rebuilds all views from a fresh FoodGroupStats. The arrow buttons step the
 * end date by a week, and daysRemaining from updateReport gates the right arrow.
 */
package com.alveren.foodtrack.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.FoodGroupStats;
import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.view.FoodGroupBreakdown;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyReportFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * One static formatter is shared by every instance, both for the analytics property and for
	 * the range label.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM. d", Locale.US);
	public static final String TAG = WeeklyReportFragment.class.getSimpleName();
	private ScrollView scrollView;
	private TextView incompleteWeekText;
	private TextView weekDatesText;
	private LinearLayout topFatItemsLayout;
	private FoodGroupBreakdown foodGroupBreakdown;
	private LinearLayout replacementsLayout;
	private TextView caloriesAverageText;
	private TextView fatsAverageText;
	private TextView outOfCalsText;
	private TextView outOfFatsText;
	private Calendar reportEndDate = null;
	private int daysRemaining;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.weekly_report_screen, container, false);
		root.findViewById(R.id.llBtnReportLeft).setOnClickListener(this);
		root.findViewById(R.id.llBtnReportRight).setOnClickListener(this);

		this.scrollView = (ScrollView) root.findViewById(R.id.svReport);
		this.incompleteWeekText = (TextView) root.findViewById(R.id.tvIncompleteWeek);
		this.weekDatesText = (TextView) root.findViewById(R.id.tvWeekDates);

		this.topFatItemsLayout = (LinearLayout) root.findViewById(R.id.llTopFatItems);
		this.foodGroupBreakdown = (FoodGroupBreakdown) root.findViewById(R.id.vFoodGroupBreakdown);
		this.replacementsLayout = (LinearLayout) root.findViewById(R.id.llItemReplacements);
		this.caloriesAverageText = (TextView) root.findViewById(R.id.tvCaloriesAverage);
		this.fatsAverageText = (TextView) root.findViewById(R.id.tvFatsAverage);
		this.outOfCalsText = (TextView) root.findViewById(R.id.tvOutOfCals);
		this.outOfFatsText = (TextView) root.findViewById(R.id.tvOutOfFats);
		return root;
	}

	@Override
	public final void onResume() {
		super.onResume();

		JSONObject jsonObj = null;
		// The event carries the end date only when one was already set, through setReportEndDate
		// or a previous resume. Otherwise it is sent with a null properties object.
		if (this.reportEndDate != null) {
			jsonObj = new JSONObject();
			try {
				jsonObj.put("reportLastDay", dateFormat.format(this.reportEndDate.getTime()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// track the screen being shown
		FoodUtils.getMixpanel(context).track("Weekly Report Shown", jsonObj);

		if (this.reportEndDate == null) {
			// Get the date of the last available weekly report
			SharedPreferences prefs = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
			final String latestReportDate = "date_lastest_weekly_report";
			long dateVal = prefs.getLong(latestReportDate, -1);

			this.reportEndDate = Calendar.getInstance();
			// A stored value of zero or less, including the -1 default for a missing key, counts
			// as no report yet.
			if (dateVal > 0) {
				reportEndDate.setTimeInMillis(dateVal);
			} else {
				// The first report ends six days from now, so its range starts today. The end date
				// is saved so later resumes reuse it.
				reportEndDate.add(Calendar.DATE, 6);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putLong(latestReportDate, this.reportEndDate.getTimeInMillis());
				editor.commit();
			}
		}

		updateReport();
	}

	/** Regenerates the report and refreshes the view */
	private void updateReport() {
		// Find the date range for the 7days
		Calendar startDate = (Calendar) reportEndDate.clone();
		// Start is six days before end, so the range covers seven days inclusive.
		startDate.add(Calendar.DATE, -6);

		FoodGroupStats stats = new FoodGroupStats(startDate.getTime(), reportEndDate.getTime());
		stats.generate(context);

		// Calendar days from the end date to today, so the value shifts as days pass while the end
		// date stays fixed.
		daysRemaining = FoodUtils.daysBetween(new Date(), reportEndDate.getTime());

		// A null result means there is no data for the week.
		Map computations = stats.getPercentages();

		// Handle incomplete week message
		if (computations == null) {
			// The no-data message takes precedence over the incomplete-week one.
			this.incompleteWeekText.setVisibility(View.VISIBLE);
			this.incompleteWeekText.setText(getResources().getString(R.string.report_no_data));
		} else if (daysRemaining <= 0) {
			this.incompleteWeekText.setVisibility(View.VISIBLE);
			this.incompleteWeekText.setText(getResources().getString(R.string.report_incomplete_week));
		} else {
			this.incompleteWeekText.setVisibility(View.GONE);
		}
		this.weekDatesText.setText(dateFormat.format(stats.getStartDate()) + " - "
				+ dateFormat.format(stats.getEndDate()));

		// draw chart
		( this.foodGroupBreakdown ).setFoodGroupPercentageDistribution(computations);

		// show repalcements
		// Top fat items
		Map<? extends FoodInfo, ? extends CharSequence> replacements = stats.getAlternatives();
		if (replacements == null || replacements.size() == 0) {
			// When there are no replacements the whole section is hidden, and its rows keep
			// whatever they showed before.
			this.topFatItemsLayout.setVisibility(View.GONE);
		} else {
			this.topFatItemsLayout.setVisibility(View.VISIBLE);
			int i = 0;
			for (Map.Entry<? extends FoodInfo, ? extends CharSequence> replacement : replacements.entrySet()) {
				// Entries fill rows of replacementsLayout in map iteration order. The layout
				// therefore needs at least as many child rows as entries, since getChildAt returns
				// null past the last child.
				LinearLayout replacementItem = (LinearLayout) this.replacementsLayout.getChildAt(i);
				TextView highfat = (TextView) replacementItem.findViewById(R.id.tvHighFatItem);
				highfat.setText(replacement.getKey().getFoodName());
				TextView fatWorst = (TextView) replacementItem.findViewById(R.id.tvHighFatReplacement);
				fatWorst.setText(replacement.getValue());
				replacementItem.setVisibility(View.VISIBLE);
				i++;
			}
			// Rows past the last entry are left from an earlier week.
			for (; i < this.replacementsLayout.getChildCount(); i++) {
				this.replacementsLayout.getChildAt(i).setVisibility(View.GONE);
			}
		}

		// Calories averages
		String calories;
		String fats;
		// A zero calorie average shows a dash for fat too, whatever the fat average is.
		if (stats.getAverageCalories() == 0) {
			calories = "-";
			fats = "-";
		} else {
			calories = String.valueOf(stats.getAverageCalories());
			fats = String.valueOf(stats.getAverageFats());
		}
		this.caloriesAverageText.setText(calories);
		this.fatsAverageText.setText(fats);

		// Calories and fat goals
		SharedPreferences prefs = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		// A goal missing from preferences shows as 0.
		int calGoal = prefs.getInt("calories_goal", 0);
		int fatGoal = prefs.getInt("fats_goal", 0);
		this.outOfCalsText.setText("out of " + calGoal + " cal");
		this.outOfFatsText.setText("out of " + fatGoal + " fat g");

		// Every regeneration scrolls back to the top of the report.
		this.scrollView.fullScroll(ScrollView.FOCUS_UP);
		getView().invalidate();
	}

	public final void setReportEndDate(Calendar reportEndDate) {
		// Keeps the caller's Calendar itself rather than a copy, so the arrow buttons later change
		// that same object.
		this.reportEndDate = reportEndDate;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llBtnReportLeft: {
			// Going back has no lower bound.
			this.reportEndDate.add(Calendar.DATE, -7);
			updateReport();
			break;
		}
		case R.id.llBtnReportRight: {
			// Moving forward is allowed only while daysRemaining is positive, the same value that
			// hides the incomplete-week message. Otherwise a toast says there is nothing newer.
			if (daysRemaining > 0) {
				this.reportEndDate.add(Calendar.DATE, 7);
				updateReport();
			} else
				Toast.makeText(context, "No newer report", Toast.LENGTH_SHORT).show();
		}
		}

	}
}
