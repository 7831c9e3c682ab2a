/*
 * Runnable posted by DialogShowListener after its dialog appears. It reaches the activity through
 * that listener and runs three steps in order: the weekly report check, recording the tip as shown
 * through AppDataHelper, then initContent with the saved Bundle.
 */
package com.alveren.foodtrack;

import android.os.Bundle;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.DailyTip;

final class DelayedSyncRunnable implements Runnable {

    final DialogShowListener owner;
    private final DailyTip tip;
    private final Bundle args;

    DelayedSyncRunnable(final DialogShowListener dialogShowListener, final DailyTip tip,
            final Bundle args) {
        owner = dialogShowListener;
        this.tip = tip;
        this.args = args;
    }

    @Override
    public final void run() {
        owner.activity.checkWeeklyReport();

        AppDataHelper.recordTipShown(owner.activity.getApplicationContext(), tip);

        owner.activity.initContent(args);
    }
}
