/*
 * Turns focus gain into a click, so moving focus into the field runs the same click listener as a
 * tap.
 */
package com.alveren.foodtrack.view;

import android.view.View;

final class SpinnerFocusListener implements View.OnFocusChangeListener {
	final SpinnerAutoCompleteTextView spinner;

	SpinnerFocusListener(SpinnerAutoCompleteTextView spinner) {
		this.spinner = spinner;
	}

	@Override
	public final void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
			v.performClick();
	}
}
