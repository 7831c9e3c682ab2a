/*
 * Runs 500 ms after an ImageTagView press unless the lift cancels it. It gives the name and
 * quantity the dragged background, dims the remove button to alpha 140 of 255, gives haptic
 * feedback, sets longPressed so later moves can drag, and refits the width.
 */
package com.alveren.foodtrack.view;

import android.view.HapticFeedbackConstants;
import android.widget.ImageButton;

import com.alveren.foodtrack.R;

final class LongPressRunnable implements Runnable {
    final ImageTagView tagView;

    LongPressRunnable(ImageTagView imageTagView) {
        this.tagView = imageTagView;
    }

    @Override
    public final void run() {
        this.tagView.nameView.setBackgroundResource(R.drawable.tag_background_dragged);
        this.tagView.qtyView.setBackgroundResource(R.drawable.tag_background_dragged);
        ((ImageButton) this.tagView.rmvBtn).setAlpha(140);
        this.tagView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        this.tagView.longPressed = true;
        this.tagView.adjustWidth();
    }
}
