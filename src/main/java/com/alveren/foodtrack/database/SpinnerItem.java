/*
 * Pairs an integer id with a display label; a null label is stored as an empty string, and
 * toString returns the label for display.
 */
package com.alveren.foodtrack.database;

import java.io.Serializable;

public final class SpinnerItem implements Serializable {
	
	private int id;
	private String label;
		
	public SpinnerItem(int id, String label) {
		this.id = id;
		label = label == null ? "" : label;
		this.label = label;
	}
	
	@Override
	public final String toString() {
		return label;
	}

	public final int getId() {
		return id;
	}
	
	public final String getLabel() {
		return label;
	}
}
