/*
 * Tapping the name field reopens its suggestions once the text meets the filter threshold of two
 * characters.
 */
package com.alveren.foodtrack.view;

import android.view.View;

final class NameClickListener implements View.OnClickListener {
	final FoodEntryView owner;

	NameClickListener(FoodEntryView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		if (owner.nameView.enoughToFilter())
			owner.nameView.showDropDown();
	}
}
