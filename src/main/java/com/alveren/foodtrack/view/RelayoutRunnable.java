/*
 * Posted 50 ms after ImageTagView editing ends; it refits height and then width, outside the
 * one-time height pass in onLayout.
 */
package com.alveren.foodtrack.view;

final class RelayoutRunnable implements Runnable {
    final ImageTagView tagView;

    RelayoutRunnable(ImageTagView imageTagView) {
        this.tagView = imageTagView;
    }

    @Override
    public final void run() {
        this.tagView.adjustHeight();
        this.tagView.adjustWidth();
    }
}
