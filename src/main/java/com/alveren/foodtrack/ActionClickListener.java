/*
 * Click handler bound to one MainSlidingActivity; every click on the view it is attached to calls
 * that activity's goHome().
 */
package com.alveren.foodtrack;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

    final MainSlidingActivity activity;

    ActionClickListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void onClick(final View v) {
        activity.goHome();
    }
}
