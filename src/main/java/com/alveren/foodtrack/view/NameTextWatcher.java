/*
 * Copies the name text into the view's label after each change and, for non-empty text, passes it
 * to onQueryChanged.
 */
package com.alveren.foodtrack.view;

import android.text.Editable;
import android.text.TextWatcher;

final class NameTextWatcher implements TextWatcher {
    final FoodEntryView tagView;

    NameTextWatcher(FoodEntryView foodEntryView) {
        this.tagView = foodEntryView;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Text equal to "ZZNew Item" leaves label unchanged; empty text sets label to "" but runs
        // no query.
        if (!s.toString().equals("ZZNew Item")) {
            this.tagView.label = s.toString();
            if (!s.toString().equals("")) {
                this.tagView.onQueryChanged(this.tagView.label);
            }
        }
    }
}
