/*
 * Posted task that focuses a target view and then asks the input method to show the soft keyboard
 * for it, since showSoftInput acts on a focused view.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ShowKeyboardTask implements Runnable {
	final FoodEntryView owner;
	private final View target;

	ShowKeyboardTask(FoodEntryView view, View target) {
		owner = view;
		this.target = target;
	}

	@Override
	public final void run() {
		target.requestFocus();
		InputMethodManager imm =
			(InputMethodManager)owner.context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(target, 0);
	}
}
