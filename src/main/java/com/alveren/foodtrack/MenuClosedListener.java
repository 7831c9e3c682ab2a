/*
 * Sliding menu close callback that clears the home button's selected state, reversing what
 * MenuOpenedListener sets when the menu opens.
 */
package com.alveren.foodtrack;

final class MenuClosedListener implements com.slidingmenu.lib.SlidingMenu.OnCloseListener {

    final MainSlidingActivity activity;

    MenuClosedListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void onClose() {
        activity.homeButton.setSelected(false);
    }
}
