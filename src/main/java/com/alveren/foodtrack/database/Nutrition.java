/*
 * Immutable record of one food's nutrient amounts. All amounts refer to the same servingSize in
 * servingUnit, so scaling to an eaten portion means multiplying each by portion / servingSize; for
 * example, 250 calories per 100 g become 375 for 150 g.
 */
package com.alveren.foodtrack.database;

/**
 * Nutrition values of one food, given per servingSize of servingUnit.
 */
public final class Nutrition {

	public final int foodId;
	public final double servingSize;
	public final String servingUnit;
	public final double carbohydrates;
	public final double proteins;
	public final double fats;
	public final double calories;

	public Nutrition(int foodId, double servingSize, String servingUnit, double carbohydrates,
			double proteins, double fats, double calories) {
		this.foodId = foodId;
		this.servingSize = servingSize;
		this.servingUnit = servingUnit;
		this.carbohydrates = carbohydrates;
		this.proteins = proteins;
		this.fats = fats;
		this.calories = calories;
	}
}
