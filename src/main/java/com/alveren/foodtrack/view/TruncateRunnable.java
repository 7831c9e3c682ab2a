/*
 * Runs 200 ms after the quantity dropdown is set up. It refits the height, then shortens a name
 * whose text plus padding is wider than the name view, adding "...", and refits the width.
 */
package com.alveren.foodtrack.view;

import com.alveren.foodtrack.R;

final class TruncateRunnable implements Runnable {
    final ImageTagView tagView;

    TruncateRunnable(ImageTagView imageTagView) {
        this.tagView = imageTagView;
    }

    @Override
    public final void run() {
        this.tagView.adjustHeight();
        // if text too long, truncate now that the text view has a final width.
        float w = this.tagView.getResources().getDimension(R.dimen.tag_padding_horizontal_medium);
        float nameWidth = this.tagView.nameView.getPaint().measureText(this.tagView.nameView.getText().toString()) + (2.0f * w);
        if (nameWidth > this.tagView.nameView.getWidth()) {
            float pointWidth = this.tagView.nameView.getPaint().measureText("...");
            // The fraction of characters to keep is the room left in maxNameWidth after the
            // ellipsis and four paddings, divided by the full text width. E.g. maxNameWidth 200,
            // ellipsis 20, padding 8 and text width 300 give (200 - 20 - 32) / 300 ≈ 0.49, so a
            // 40-character name keeps 19 characters.
            float sophisticatedGuess = ((this.tagView.maxNameWidth - pointWidth) - (4.0f * this.tagView.getResources().getDimension(R.dimen.tag_padding_horizontal_medium))) / nameWidth;
            // min caps the kept count at the text length.
            int keptCharLength = Math.min((int) (this.tagView.nameView.getText().length() * sophisticatedGuess), this.tagView.nameView.getText().length());
            this.tagView.nameView.setText(this.tagView.nameView.getText().toString().substring(0, keptCharLength) + "...");
            this.tagView.adjustWidth();
        }
    }
}
