/*
 * Left-aligns the name while it has focus and restores the gravity held in the view's type field
 * when focus leaves. On gaining focus with enough text to filter, the suggestion dropdown opens
 * 400 ms later through ShowDropDownRunnable.
 */
package com.alveren.foodtrack.view;

import android.view.Gravity;
import android.view.View;

final class NameFocusListener implements View.OnFocusChangeListener {
    final FoodEntryView tagView;


    NameFocusListener(FoodEntryView foodEntryView) {
        this.tagView = foodEntryView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // type is the gravity restored when focus leaves.
            this.tagView.nameView.setGravity(this.tagView.type);
            return;
        }
        this.tagView.nameView.setGravity(Gravity.LEFT);
        if (this.tagView.nameView.enoughToFilter()) {
            this.tagView.nameView.postDelayed(new ShowDropDownRunnable(this), 400L);
        }
    }
}
