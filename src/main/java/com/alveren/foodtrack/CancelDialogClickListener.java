/*
 * Click handler that dismisses the Dialog passed to its constructor and does nothing more, so the
 * button it is attached to simply closes that dialog.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;

final class CancelDialogClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;
    private final Dialog dialog;

    CancelDialogClickListener(final MainSlidingActivity mainSlidingActivity,
            final Dialog alertDialog) {
        activity = mainSlidingActivity;
        dialog = alertDialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
    }
}
