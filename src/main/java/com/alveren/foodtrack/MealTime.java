/*
 * Lists three periods of the day, each with a fixed label text.
 */
package com.alveren.foodtrack;

/**
 * Period of the day a food was eaten; the label is sent with each entry.
 */
public enum MealTime {
	MORNING("Morning"),
	AFTERNOON("Afternoon"),
	NIGHT("Night");

	private final String label;

	MealTime(String label) {
		this.label = label;
	}

	public final String getLabel() {
		return label;
	}
}
