/*
 * Orders food items from most to least fat in the eaten portion, where fat per base unit is scaled
 * by portion size divided by base unit.
 */
package com.alveren.foodtrack.database;

import java.util.Comparator;

final class FatAmountComparator implements Comparator<FoodInfo> {
	@Override
	public int compare(FoodInfo lhs, FoodInfo rhs) {
		double rhsFatAmount = rhs.getFats()*(rhs.getPortionSize()/rhs.getBaseUnit());
		double lhsFatAmount = lhs.getFats()*(lhs.getPortionSize()/lhs.getBaseUnit());
		if (rhsFatAmount > lhsFatAmount) {
			return 1;
		} else if(rhsFatAmount < lhsFatAmount) {
			return -1;
		} else {
			return 0;
		}
	}
}
