package com.alveren.foodtrack.view;

import android.view.View;

/**
 * The remove button takes the same path as Back in edit mode, detaching the tag and notifying
 * onTagDismissed.
 */
final class RemoveClickListener implements View.OnClickListener {
	final FoodEntryView owner;

	RemoveClickListener(FoodEntryView view) {
		owner = view;
	}

	@Override
	public final void onClick(View v) {
		owner.dismiss();
	}
}
