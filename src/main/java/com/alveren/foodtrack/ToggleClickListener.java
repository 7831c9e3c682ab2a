/*
 * Click handler that marks the notifications button selected and then opens the notifications
 * dialog, the selection that DismissAndDeselectClickListener and FoodTargetItemClickListener later
 * clear.
 */
package com.alveren.foodtrack;

import android.view.View;

final class ToggleClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;

    ToggleClickListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void onClick(final View v) {
        activity.notificationsButton.setSelected(true);
        activity.showNotificationsDialog();
    }
}
