/*
 * Click handler that closes one dialog: each click calls dismiss() on the Dialog given to the
 * constructor, with no other effect on the activity or its views.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;

final class CloseDialogClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;
    private final Dialog dialog;

    CloseDialogClickListener(final MainSlidingActivity mainSlidingActivity,
            final Dialog notificationDialog) {
        activity = mainSlidingActivity;
        dialog = notificationDialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
