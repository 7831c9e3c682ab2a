package com.alveren.foodtrack;

import android.view.View;

/**
 * Hides the soft keyboard first, then toggles the slider menu.
 */
final class RefreshClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;

    RefreshClickListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void onClick(final View v) {
        activity.hideKeyboard();
        activity.toggle();
    }
}
