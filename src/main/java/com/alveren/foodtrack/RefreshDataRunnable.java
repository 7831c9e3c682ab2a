/*
 * Runnable that stops the sync icon's rotation and then asks the current content fragment to
 * refresh, skipping each step when its object is null.
 */
package com.alveren.foodtrack;

final class RefreshDataRunnable implements Runnable {

    final MainSlidingActivity activity;

    RefreshDataRunnable(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void run() {
        if (activity.syncIcon != null) {
            activity.syncIcon.stopRotation();
        }

        if (activity.contentFragment != null) {
            activity.contentFragment.refresh();
        }
    }
}
