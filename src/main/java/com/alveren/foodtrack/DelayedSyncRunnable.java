package com.alveren.foodtrack;

import android.os.Bundle;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.DailyTip;

/**
 * Runs after the tip dialog appears. It refreshes the activity, records the tip as shown, then
 * displays its content, in that order.
 */
final class DelayedSyncRunnable implements Runnable {

    final DialogShowListener owner;
    private final DailyTip meal;
    private final Bundle args;

    DelayedSyncRunnable(final DialogShowListener dialogShowListener, final DailyTip meal,
            final Bundle args) {
        owner = dialogShowListener;
        this.meal = meal;
        this.args = args;
    }

    @Override
    public final void run() {
        owner.activity.checkWeeklyReport();

        AppDataHelper.recordTipShown(owner.activity.getApplicationContext(), meal);

        owner.activity.initContent(args);
    }
}
