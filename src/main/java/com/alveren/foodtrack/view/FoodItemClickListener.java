/*
 * Handles a pick from the quantity unit list. The unit-to-portion map given at construction
 * becomes the view's quantityMap, and the picked unit's portion size drives both the calorie and
 * fat values and the quantity text.
 */
package com.alveren.foodtrack.view;

import android.view.View;
import android.widget.AdapterView;

import java.util.HashMap;

final class FoodItemClickListener implements AdapterView.OnItemClickListener {
    final FoodEntryView tagView;
    private final HashMap foodMap;

    FoodItemClickListener(FoodEntryView foodEntryView, HashMap hashMap) {
        this.tagView = foodEntryView;
        this.foodMap = hashMap;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        this.tagView.quantityMap = this.foodMap;
        this.tagView.selectedUnit = (String) parent.getAdapter().getItem(position);
        this.tagView.portionSize = (Double) this.foodMap.get(this.tagView.selectedUnit);
        this.tagView.setCalorieFatValues(this.tagView.portionSize);
        this.tagView.setQuantityText(this.tagView.portionSize);
    }
}
