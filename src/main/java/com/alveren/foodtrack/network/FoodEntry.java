package com.alveren.foodtrack.network;

import com.alveren.foodtrack.Gender;

import java.util.Date;

public final class FoodEntry {
	String foodName;
	Gender mealType;
	Date consumedDate;
	Date createdDate;
	Date expiryDate;
	int quantity;
	float weight;
	int calories;
	int servings;

	String name;
	String category;
	String code;
	String brand;
	String description;

	/**
	 * Only name, category and code are set, and the third argument goes into code. All other
	 * fields keep their defaults of null or zero.
	 */
	public FoodEntry(String fn, String cat, String mt) {
		this.name = fn;
		this.category = cat;
		this.code = mt;
	}
}
