/*
 * Handles Back on release for a FoodEntryView's fields: in edit mode the entry is dismissed,
 * otherwise the last choice is reverted.
 */
package com.alveren.foodtrack.view;

import android.view.KeyEvent;

import com.alveren.foodtrack.input.KeyEventListener;

final class FoodEntryKeyListener implements KeyEventListener {
	final FoodEntryView owner;

	FoodEntryKeyListener(FoodEntryView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onKeyEvent(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if (owner.mode == FoodEntryView.MODE_EDIT)
				owner.dismiss();
			else
				owner.revertEdit();
			// Returning true consumes Back; other keys return false and go on as usual.
			return true;
		}
		return false;
	}
}
