/*
 * Runnable that starts the sync icon's rotation and skips this when the activity has no icon yet;
 * RefreshDataRunnable stops the rotation.
 */
package com.alveren.foodtrack;

final class PendingActionRunnable implements Runnable {

    final MainSlidingActivity activity;

    PendingActionRunnable(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void run() {
        if (activity.syncIcon != null) {
            activity.syncIcon.startRotation();
        }
    }
}
