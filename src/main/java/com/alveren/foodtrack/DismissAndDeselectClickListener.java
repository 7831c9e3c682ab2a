/*
 * Click handler that closes the notifications dialog and clears the selected state of the
 * activity's notifications button, undoing the selection that ToggleClickListener sets before
 * showing that dialog.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;

final class DismissAndDeselectClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;
    private final Dialog dialog;

    DismissAndDeselectClickListener(final MainSlidingActivity mainSlidingActivity,
            final Dialog notificationsDialog) {
        activity = mainSlidingActivity;
        dialog = notificationsDialog;
    }

    @Override
    public final void onClick(final View v) {
        dialog.dismiss();
        activity.notificationsButton.setSelected(false);
    }
}
