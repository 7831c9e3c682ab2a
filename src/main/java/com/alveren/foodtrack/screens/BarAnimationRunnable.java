/*
 * Sizes and animates the day-total bar of a StatisticsFragment, reading that fragment's shared
 * fields when run. It does nothing once the fragment's paused flag is set, and sets the flag
 * itself after starting the scale animation.
 */
package com.alveren.foodtrack.screens;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.alveren.foodtrack.R;

final class BarAnimationRunnable implements Runnable {

	private final StatisticsFragment statistics;
	private final TextView barView;

	BarAnimationRunnable(StatisticsFragment statistics, TextView barView) {
		this.statistics = statistics;
		this.barView = barView;
	}

	@Override
	public final void run() {
		if (!statistics.paused) {
			View dailyTotal = statistics.rootView.findViewById(R.id.llDayTotalBar);
			int total = dailyTotal.getWidth();
			// The ratio drives both width and duration. For example, 1500 of a 2000 target gives
			// 0.75, which is three quarters of the track width and a 750 ms animation. 2400 gives
			// 1.2, which is clamped to full width and 1000 ms.
			final double d = statistics.consumedToday / statistics.dailyTarget;
			barView.setWidth((int) Math.min(total * d, total));
			final Animation scale = AnimationUtils.loadAnimation(statistics.getActivity().getApplicationContext(),
					R.anim.scalebar);
			scale.setDuration((long) Math.min(d * 1000, 1000));
			barView.startAnimation(scale);
			// Setting paused stops any later animateCharts() call in this fragment from scheduling the bar
			// again.
			statistics.paused = true;
		}
	}
}
