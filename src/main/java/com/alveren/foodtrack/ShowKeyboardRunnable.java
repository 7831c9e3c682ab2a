package com.alveren.foodtrack;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the keyboard for the new-item dialog's field. onNewItemRequested posts it after the field has
 * requested focus.
 */
final class ShowKeyboardRunnable implements Runnable {
    final FoodTagActivity activity;
    private final EditText input;

    ShowKeyboardRunnable(FoodTagActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void run() {
        ((InputMethodManager) activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, 0);
    }
}
