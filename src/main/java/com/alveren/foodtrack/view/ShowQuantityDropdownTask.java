/*
 * Posted by setupQuantityDropdown to make the quantity field visible, focus it and open its
 * portion list.
 */
package com.alveren.foodtrack.view;

import android.view.View;

final class ShowQuantityDropdownTask implements Runnable {
	final FoodEntryView owner;

	ShowQuantityDropdownTask(FoodEntryView view) {
		owner = view;
	}

	@Override
	public final void run() {
		owner.qtyView.setVisibility(View.VISIBLE);
		owner.qtyView.requestFocus();
		owner.qtyView.showDropDown();
	}
}
