/*
 * Mirrors NameFocusListener for the quantity field but without the delayed dropdown, so gaining
 * focus changes only the alignment.
 */
package com.alveren.foodtrack.view;

import android.view.Gravity;
import android.view.View;

/**
 * Left-aligns quantity while focused and restores type gravity on focus loss.
 */
final class QuantityFocusListener implements View.OnFocusChangeListener {
    final FoodEntryView tagView;


    QuantityFocusListener(FoodEntryView foodEntryView) {
        this.tagView = foodEntryView;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            // type is read on each focus loss, so a changed type takes effect the next time focus
            // leaves.
            this.tagView.qtyView.setGravity(this.tagView.type);
        } else {
            this.tagView.qtyView.setGravity(Gravity.LEFT);
        }
    }
}
