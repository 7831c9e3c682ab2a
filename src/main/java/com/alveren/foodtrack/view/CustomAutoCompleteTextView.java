/*
 * Autocomplete text field that lets one KeyEventListener take over pre-IME key handling, so keys
 * such as Back reach the owner before the soft keyboard acts on them. Once a listener is set, its
 * return value replaces the default handling; with none, the platform behaviour runs.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import com.alveren.foodtrack.input.KeyEventListener;

public class CustomAutoCompleteTextView extends AutoCompleteTextView {

	private KeyEventListener keyPreImeListener;

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnKeyPreImeListener(KeyEventListener listener) {
		keyPreImeListener = listener;
	}

	public KeyEventListener getOnKeyPreImeListener() {
		return keyPreImeListener;
	}

	@Override
	public boolean onKeyPreIme(int code, KeyEvent event) {
		if (keyPreImeListener != null) {
			return keyPreImeListener.onKeyEvent(code, event);
		}
		return super.onKeyPreIme(code, event);
	}
}
