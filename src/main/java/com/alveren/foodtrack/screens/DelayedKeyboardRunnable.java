/*
 * Shows the soft keyboard for the home screen's quick bar; NewItemCancelListener posts it 50 ms
 * after closing the new item dialog and reaches the fragment through its home field.
 */
package com.alveren.foodtrack.screens;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

final class DelayedKeyboardRunnable implements Runnable {
    final NewItemCancelListener parent;

    DelayedKeyboardRunnable(NewItemCancelListener parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) parent.home.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(parent.home.quickBar, 0);
    }
}
