/*
 * Confirms the new item dialog: it submits the entered name through FoodUtils.submitNewItem,
 * closes the dialog, then clears the quick bar with resetQuickBar.
 */
package com.alveren.foodtrack.screens;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.alveren.foodtrack.FoodUtils;

final class NewItemOkListener implements View.OnClickListener {
    final HomeFragment home;
    private final Dialog dialog;
    private final EditText text;

    NewItemOkListener(HomeFragment home, Dialog dialog, EditText text) {
        this.home = home;
        this.dialog = dialog;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        // Submit the new item name
        FoodUtils.submitNewItem(dialog.getContext(), text.getText().toString());
        // Remove the dialog from the display
        dialog.dismiss();
        // reset quick bar
        home.resetQuickBar();
    }
}
