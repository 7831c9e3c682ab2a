/*
 * Sliding menu open callback that marks the home button selected and hides the soft keyboard. When
 * the current content fragment reports the home tag name, it also resets that fragment's quick
 * bar.
 */
package com.alveren.foodtrack;

import com.alveren.foodtrack.screens.HomeFragment;

final class MenuOpenedListener implements com.slidingmenu.lib.SlidingMenu.OnOpenListener {

    final MainSlidingActivity activity;

    MenuOpenedListener(final MainSlidingActivity mainSlidingActivity) {
        activity = mainSlidingActivity;
    }

    @Override
    public final void onOpen() {
        activity.homeButton.setSelected(true);
        activity.hideKeyboard();
        if (activity.contentFragment.getTagName().equals(TagConstants.homeClassName)) {
            ((HomeFragment) activity.contentFragment).resetQuickBar();
        }
    }
}
