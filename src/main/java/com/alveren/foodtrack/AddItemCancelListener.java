/*
 * Handles the Cancel button of the new-item dialog. It closes the dialog and puts the user back in
 * the tag's name field, with the cursor after the last character, and shows the keyboard shortly
 * afterwards.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;

import com.alveren.foodtrack.view.FoodEntryView;

final class AddItemCancelListener implements View.OnClickListener {
    final FoodTagActivity activity;
    private final Dialog dialog;
    private final FoodEntryView tag;

    AddItemCancelListener(FoodTagActivity activity, Dialog dialog, FoodEntryView tag) {
        this.activity = activity;
        this.dialog = dialog;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        tag.nameView.setCursorVisible(true);
        tag.nameView.requestFocus();
        tag.nameView.setSelection(tag.nameView.getText().length());
        // The keyboard is requested 50 ms later, after the dismissal and the focus request have
        // been handled.
        tag.nameView.postDelayed(new ShowKeyboardDelayedRunnable(this, tag), 50);
    }
}
