/*
 * Handles the OK button of the new-item dialog. It submits the typed text through
 * FoodUtils.submitNewItem, then closes both the dialog and the tag that asked for the new item.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alveren.foodtrack.view.FoodEntryView;

final class AddItemOkListener implements View.OnClickListener {
    final FoodTagActivity activity;
    private final Dialog dialog;
    private final EditText input;
    private final FoodEntryView tag;

    AddItemOkListener(FoodTagActivity activity, Dialog dialog, EditText input, FoodEntryView tag) {
        this.activity = activity;
        this.dialog = dialog;
        this.input = input;
        this.tag = tag;
    }

    @Override
    public final void onClick(View v) {
        // The text is sent exactly as typed, including an empty string, because no check is made
        // here.
        FoodUtils.submitNewItem(dialog.getContext(), input.getText().toString());
        dialog.dismiss();
        tag.dismiss();
    }
}
