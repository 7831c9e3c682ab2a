/*
 * Click handler for a setup screen dialog: it dismisses the dialog first, then has SetupActivity
 * update its navigation once the dialog is gone.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;

final class SetupDismissClickListener implements View.OnClickListener {

    final SetupActivity activity;
    private final Dialog dialog;

    SetupDismissClickListener(final SetupActivity setupActivity, final Dialog myDialog) {
        activity = setupActivity;
        dialog = myDialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
        activity.updateNavigation();
    }
}
