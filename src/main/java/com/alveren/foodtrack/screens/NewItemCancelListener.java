/*
 * Cancels the new item dialog and puts the quick bar back into editing, keeping its text.
 */
package com.alveren.foodtrack.screens;

import android.app.Dialog;
import android.view.View;

final class NewItemCancelListener implements View.OnClickListener {
    final HomeFragment home;
    private final Dialog dialog;

    NewItemCancelListener(HomeFragment home, Dialog dialog) {
        this.home = home;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();

        // make quick bar editable again
        home.quickBar.setCursorVisible(true);
        home.quickBar.requestFocus();
        // The caret goes to the end of the kept text, and DelayedKeyboardRunnable shows the
        // keyboard 50 ms later.
        home.quickBar.setSelection(home.quickBar.getText().length());
        home.quickBar.postDelayed(new DelayedKeyboardRunnable(this), 50);
    }
}
