/*
 * A tap on the quantity field opens its dropdown list right away, without any typing.
 */
package com.alveren.foodtrack.view;

import android.view.View;

final class QuantityClickListener implements View.OnClickListener {
    final FoodEntryView tagView;

    QuantityClickListener(FoodEntryView foodEntryView) {
        this.tagView = foodEntryView;
    }

    @Override
    public final void onClick(View view) {
        this.tagView.qtyView.showDropDown();
    }
}
