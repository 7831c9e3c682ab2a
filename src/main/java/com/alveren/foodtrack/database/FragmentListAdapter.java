/*
 * Serves a fixed list of fragments to a view pager: position n returns the nth list entry, and the
 * page count is the list size.
 */
package com.alveren.foodtrack.database;

import android.support.v4.app.Fragment;

import java.util.List;

/**
 * Pager adapter over a fixed list of fragments.
 * 
 * 
 */
public final class FragmentListAdapter extends android.support.v4.app.FragmentPagerAdapter {

	private List fragments;
	
	public FragmentListAdapter(android.support.v4.app.FragmentManager fm, List fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public final Fragment getItem(int pos) {
		// Each entry must be a Fragment, or this cast throws ClassCastException.
		return (Fragment) this.fragments.get(pos);
	}

	@Override
	public final int getCount() {
		return this.fragments.size();
	}
}
