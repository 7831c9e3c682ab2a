/*
 * Maps the numeric group ids stored with food metadata to a label and an ideal share in percent.
 * fromId scans the constants in order and falls back to UNCLASSIFIED, which also carries id 0, so
 * an unknown id and id 0 give the same group.
 */
package com.alveren.foodtrack;

/**
 * Food group of a food, by the id that foodmeta.sql stores in food_group_tags. Points are the
 * ideal share in percent; the five counted groups add up to 100.
 */
public enum FoodGroup {
	DAIRY(1, "Dairy", 15),
	PROTEINS(2, "Proteins", 20),
	GRAINS(3, "Grains", 30),
	FRUITS(4, "Fruits", 15),
	VEGETABLES(5, "Vegetables", 20),
	/**
	 * Beverage, condiments and unclassified carry 0 points, so they lie outside the 15 + 20 + 30 +
	 * 15 + 20 = 100 split of the counted groups.
	 */
	BEVERAGE(6, "Beverage", 0),
	CONDIMENTS(7, "Condiments", 0),
	UNCLASSIFIED(0, "Unclassified", 0);

	private final int id;
	private final String label;
	private final int points;

	FoodGroup(int id, String label, int points) {
		this.id = id;
		this.label = label;
		this.points = points;
	}

	public final String getLabel() {
		return label;
	}

	public final int getPoints() {
		return points;
	}

	/**
	 * An id that matches no group gives UNCLASSIFIED.
	 */
	public static FoodGroup fromId(int id) {
		for (FoodGroup group : values()) {
			if (group.id == id) {
				return group;
			}
		}
		return UNCLASSIFIED;
	}
}
