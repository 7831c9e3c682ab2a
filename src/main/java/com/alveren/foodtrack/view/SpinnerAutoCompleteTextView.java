/*
 * Autocomplete field that behaves like a spinner: filtering is always allowed, so the dropdown can
 * open on empty text, and focusing the field performs a click.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SpinnerAutoCompleteTextView extends AutoCompleteTextView {
	public static final String TAG = SpinnerAutoCompleteTextView.class.getSimpleName();

	/**
	 * Kept apart from getContext() and set only through setContext.
	 */
	Context context;

	public SpinnerAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupListeners();
	}

	public SpinnerAutoCompleteTextView(Context context) {
		super(context);
		setupListeners();
	}

	public SpinnerAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupListeners();
	}

	@Override
	public boolean enoughToFilter() {
		// Ignores the threshold, so even empty text counts as enough.
		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void setupListeners() {
		setOnClickListener(new ClearClickListener(this));
		setOnFocusChangeListener(new SpinnerFocusListener(this));
	}
}
