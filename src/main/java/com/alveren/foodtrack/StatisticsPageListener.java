/*
 * Animates the charts of whichever statistics page becomes selected; the position indexes the same
 * fragment list the pager's adapter uses, and each element is cast to StatisticsFragment.
 */
package com.alveren.foodtrack;

import android.support.v4.view.ViewPager;

import com.alveren.foodtrack.screens.StatisticsFragment;

import java.util.List;

final class StatisticsPageListener extends ViewPager.SimpleOnPageChangeListener {
	
	final StatisticsActivity activity;
	private final List fragments;
	
	StatisticsPageListener(StatisticsActivity activity, List fragments) {
		this.activity = activity;
		this.fragments = fragments;
	}

	@Override
	public final void onPageSelected(int position) {
		
		StatisticsFragment fm = (StatisticsFragment) fragments.get(position);
		fm.animateCharts();
		
	}
	
	
}
