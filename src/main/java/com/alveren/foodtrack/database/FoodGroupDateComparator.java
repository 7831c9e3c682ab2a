/*
 * Sorts food groups oldest first by comparing the dates that FoodGroup.getDate picks for each
 * group.
 */
package com.alveren.foodtrack.database;

import java.util.Comparator;

final class FoodGroupDateComparator implements Comparator<FoodGroup> {
	final FoodWallAdapter adapter;

	FoodGroupDateComparator(FoodWallAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final int compare(FoodGroup lhs, FoodGroup rhs) {
		return lhs.getDate().compareTo(rhs.getDate());
	}
}
