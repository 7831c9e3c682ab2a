/*
 * When run, shows the soft keyboard for a tag's name field. AddItemCancelListener posts it 50 ms
 * after cancelling the new-item dialog, and it reaches the input service through that listener's
 * activity.
 */
package com.alveren.foodtrack;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.alveren.foodtrack.view.FoodEntryView;

final class ShowKeyboardDelayedRunnable implements Runnable {
    final AddItemCancelListener cancelListener;
    private final FoodEntryView tag;

    ShowKeyboardDelayedRunnable(AddItemCancelListener listener, FoodEntryView tag) {
        this.cancelListener = listener;
        this.tag = tag;
    }

    @Override
    public final void run() {
        ((InputMethodManager) cancelListener.activity.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(tag.nameView, 0);
    }
}
