/*
 * Holds the numbers for one meal and for the whole day, then draws them on resume. It shows the
 * remaining amount, the optional arrow buttons and, after setReady(true), the pie and bar
 * animations. animateCharts starts the pie, then posts a BarAnimationRunnable that reads
 * consumedToday, dailyTarget and rootView from this fragment. The package-private paused flag is
 * shared with that runnable. It is set after the bar runs or on destroy, and once set
 * animateCharts does nothing.
 */
package com.alveren.foodtrack.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.widget.TextView;

import com.alveren.foodtrack.R;
import com.alveren.foodtrack.view.PieChart;

/**
 * Shows one meal as a pie share of the daily target and today's total as a bar. The setters must
 * run before onResume() builds the view.
 */
public class StatisticsFragment extends Fragment {

	public static final String TAG = StatisticsFragment.class.getSimpleName();
	private boolean animate = false;
	/**
	 * Never reset in this class once set to true.
	 */
	boolean paused = false;

	private int pieColor;
	/**
	 * Total consumed today (including this meal)
	 */
	double consumedToday;
	private double mealConsumed;
	int dailyTarget;
	private String unit;

	private boolean showLeftButton;
	private boolean showRightButton = false;
	/**
	 * One listener field serves both buttons, so if both setters are called the later listener
	 * handles both arrows.
	 */
	private View.OnClickListener navClickListener;
	private int dayBarColor;
	View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is assigned only when a container is given, and onResume and animateCharts both
		// read it.
		return container == null ? null
				: ( rootView = inflater.inflate(R.layout.statistics_fragment, container, false) );
	}

	@Override
	public final void onResume() {
		super.onResume();
		rootView.findViewById(R.id.llDayTotalBar).setBackgroundColor( this.dayBarColor );
		TextView remaining = (TextView) rootView.findViewById(R.id.tvRemainingToday);
		// The cast truncates and the floor is zero. With a 2000 target, 1200.7 consumed shows 799
		// and 2350 shows 0.
		remaining.setText(getResources().getString(R.string.remaining_today) + " "
				+ (int) Math.max(dailyTarget - consumedToday, 0) + " " + unit);

		if (showRightButton) {
			View right = rootView.findViewById(R.id.llBtnStatsRight);
			right.setVisibility(View.VISIBLE);
			right.setOnClickListener(navClickListener);
		}

		if (showLeftButton) {
			View left = rootView.findViewById(R.id.llBtnStatsLeft);
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(navClickListener);
		}

		if (this.animate)
			this.animateCharts();
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// Once paused is set, animateCharts() and any bar animation still pending leave the views alone.
		paused = true;
	}

	public final void animateCharts() {
		if (!paused) {
			// This local TextView shadows the consumedToday field; the pie itself uses
			// mealConsumed.
			TextView consumedToday = (TextView) rootView.findViewById(R.id.tvConsumedToday);
			PieChart pieChart = (PieChart) rootView.findViewById( R.id.pcStatistics );
			pieChart.setPaint(this.pieColor);
			double consumed = this.mealConsumed;
			// For example, 500 of a 2000 target sweeps 90 degrees; anything at or over the target
			// is capped at 360.
			int sweep = Math.min((int) ( 360 * ( consumed / dailyTarget ) ), 360);
			consumedToday.setText(getResources().getString(R.string.this_meal_consumed) + " " + (int) consumed + " "
					+ unit);
			pieChart.animateSweep(sweep, new AccelerateDecelerateInterpolator());
			Animation pieAnimation = pieChart.getAnimation();
			pieAnimation.setStartOffset(350);
			pieChart.invalidate();
			long duration = pieAnimation.getDuration();

			// Animate the daily amount bar
			TextView remaining = (TextView) rootView.findViewById(R.id.tvRemainingToday);
			final TextView barTextView = (TextView) rootView.findViewById(R.id.tvDayAmountBar);
			barTextView.setBackgroundColor(this.pieColor);
			final Runnable barAnimation = new BarAnimationRunnable(this, barTextView);
			// With the 350 ms start offset, a delay of duration plus 700 ms makes the bar start
			// about 350 ms after the pie finishes.
			remaining.postDelayed(barAnimation, duration + 700);
		}
	}

	public final void setMealConsumed(double value) {
		this.mealConsumed = value;
	}

	public final void setConsumedToday(double value) {
		this.consumedToday = value;
	}

	public final void setDailyTarget(int value) {
		this.dailyTarget = value;
	}

	public final void setUnit(String value) {
		this.unit = value;
	}

	public final void setPieColor(int color) {
		this.pieColor = color;
	}

	public final void setDayBarColor(int color) {
		this.dayBarColor = color;
	}

	/**
	 * Decides whether onResume starts the animations.
	 */
	public final void setReady(boolean value) {
		animate = value;
	}

	public final void setRightClickListener(View.OnClickListener listener) {
		this.navClickListener = listener;
		this.showRightButton = true;
	}

	public final void setLeftClickListener(View.OnClickListener listener) {
		this.navClickListener = listener;
		this.showLeftButton = true;
	}
}
