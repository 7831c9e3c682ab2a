/*
 * Sorts food groups newest first by the creation date of each group's first food item; if either
 * group's list is null, the two compare as equal.
 */
package com.alveren.foodtrack.database;

import java.util.Comparator;
import java.util.List;

final class FoodGroupRecencyComparator implements Comparator<FoodGroup> {
	@Override
	public final int compare(FoodGroup lhs, FoodGroup rhs) {
		List<FoodInfo> lhsList = lhs.getFoodInfos();
		List<FoodInfo> rhsList = rhs.getFoodInfos();
		if (lhsList == null || rhsList == null) {
			return 0;
		} else if (lhsList.get(0).getDateCreated().before(rhsList.get(0).getDateCreated())) {
			return 1;
		} else if (lhsList.get(0).getDateCreated().equals(rhsList.get(0).getDateCreated())) {
			return 0;
		} else {
			return -1;
		}
	}
}
