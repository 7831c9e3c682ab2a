/*
 * Handles a pick from the name suggestion list, whose rows are cursor rows with the id in column 0
 * and the label in column 1. The picked row becomes the view's foodItem. The id -1 row stands for
 * a new item and keeps the typed label; any other row leads to the quantity dropdown being built.
 */
package com.alveren.foodtrack.view;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.alveren.foodtrack.database.SpinnerItem;

final class CursorItemClickListener implements AdapterView.OnItemClickListener {
    final FoodEntryView tagView;

    CursorItemClickListener(FoodEntryView foodEntryView) {
        this.tagView = foodEntryView;
    }

    @Override
    public final void onItemClick(final AdapterView parent, View view, int position, long id) {
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String itemLabel;
        int itemId = cursor.getInt(0);
        // For id -1 the label the user typed is kept instead of the text in column 1.
        if (itemId == -1) {
            itemLabel = this.tagView.label;
        } else {
            itemLabel = cursor.getString(1);
        }
        this.tagView.foodItem = new SpinnerItem(itemId, itemLabel);
        // For the -1 row the quantity adapter is cleared and listeners get onNewItemRequested instead of
        // a quantity dropdown.
        if (this.tagView.foodItem.getId() == -1) {
            this.tagView.nameView.setText(this.tagView.label);
            this.tagView.nameView.setCursorVisible(false);
            this.tagView.qtyView.setAdapter(null);
            this.tagView.eventListener.onNewItemRequested(this.tagView);
            return;
        }
        this.tagView.setupQuantityDropdown();
    }
}
