/*
 * Click handler that starts an immediate sync through FoodUtils.syncNow, but only while the
 * activity's sync icon is not rotating, so clicks made while it spins are ignored.
 */
package com.alveren.foodtrack;

import android.view.View;

final class ConnectivityClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;

    ConnectivityClickListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void onClick(final View v) {
        if (!activity.syncIcon.isRotating()) {
            FoodUtils.syncNow(activity.getApplicationContext());
        }
    }
}
