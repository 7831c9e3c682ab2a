package com.alveren.foodtrack;

/**
 * Deselects the home button whenever this callback fires.
 */
final class MenuClosedListener implements com.slidingmenu.lib.n {

    final MainSlidingActivity activity;

    MenuClosedListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void a() {
        activity.homeButton.setSelected(false);
    }
}
