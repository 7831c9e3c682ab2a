/*
 * Per-group resource ids for FoodGroupBreakdown: the label string and the ideal and consumed bar
 * colours.
 */
package com.alveren.foodtrack.view;

final class FoodGroupStyle {
	int labelRes, idealColorRes, consumedColorRes;

	public FoodGroupStyle(int labelRes, int idealColorRes, int consumedColorRes) {
		this.labelRes = labelRes;
		this.idealColorRes = idealColorRes;
		this.consumedColorRes = consumedColorRes;
	}
}
