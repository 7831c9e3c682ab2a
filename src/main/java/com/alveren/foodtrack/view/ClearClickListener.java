/*
 * Click handler that resets a SpinnerAutoCompleteTextView: it empties the text, hides the soft
 * keyboard for the view's window, and then opens the dropdown so the whole list shows without
 * typing.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class ClearClickListener implements View.OnClickListener {
    final SpinnerAutoCompleteTextView view;

    ClearClickListener(SpinnerAutoCompleteTextView spinnerAutoCompleteTextView) {
        this.view = spinnerAutoCompleteTextView;
    }

    @Override
    public final void onClick(View v) {
        this.view.setText("");
        ((InputMethodManager) this.view.context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.view.getWindowToken(), 0);
        this.view.showDropDown();
    }
}
