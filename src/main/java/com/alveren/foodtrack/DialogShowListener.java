/*
 * Dialog show listener that holds a DailyTip and a Bundle. Once the dialog is on screen, it
 * schedules a DelayedSyncRunnable 50 ms later on a Handler created on the thread that calls
 * onShow, and that runnable carries both values to the activity.
 */
package com.alveren.foodtrack;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;

import com.alveren.foodtrack.database.DailyTip;

final class DialogShowListener implements DialogInterface.OnShowListener {

    final MainSlidingActivity activity;
    private final DailyTip tip;
    private final Bundle args;

    DialogShowListener(final MainSlidingActivity mainSlidingActivity, final DailyTip tip,
            final Bundle args) {
        activity = mainSlidingActivity;
        this.tip = tip;
        this.args = args;
    }

    @Override
    public final void onShow(final DialogInterface dialog) {
        // Run the follow-up work shortly after the dialog is shown
        new Handler().postDelayed(new DelayedSyncRunnable(this, tip, args), 50);
    }
}
