/*
 * Opens the soft keyboard for the new item dialog's text field; showNewItemDialog posts it on that
 * field right after requesting focus, so it runs after that call returns.
 */
package com.alveren.foodtrack.screens;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

final class ShowKeyboardRunnable implements Runnable {
    final HomeFragment home;
    private final EditText text;

    ShowKeyboardRunnable(HomeFragment home, EditText text) {
        this.home = home;
        this.text = text;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) home.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, 0);
    }
}
