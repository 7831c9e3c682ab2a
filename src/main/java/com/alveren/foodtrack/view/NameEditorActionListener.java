/*
 * Handles the keyboard's Done action on the name field; any other action returns false, so default
 * handling goes on.
 */
package com.alveren.foodtrack.view;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.alveren.foodtrack.database.SpinnerItem;

final class NameEditorActionListener implements TextView.OnEditorActionListener {
    final FoodEntryView tagView;

    NameEditorActionListener(FoodEntryView foodEntryView) {
        this.tagView = foodEntryView;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId,
                                        KeyEvent event) {
        if (actionId != EditorInfo.IME_ACTION_DONE) {
            return false;
        }
        // A typed label becomes a foodItem with id -1, the same id CursorItemClickListener treats
        // as a new item; a null or empty label dismisses the tag instead.
        if (this.tagView.label != null && !this.tagView.label.equals("")) {
            String text = this.tagView.label;
            this.tagView.nameView.setText("");
            this.tagView.nameView.append(text);
            this.tagView.foodItem = new SpinnerItem(-1,
                    text);
        } else {
            this.tagView.dismiss();
        }
        return true;
    }
}
