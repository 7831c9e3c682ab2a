/*
 * Defers photo sizing until layout has run once. onGlobalLayout unregisters from the photo view's
 * tree observer before asking the activity to resize, so the layout pass that the resize causes
 * does not call it again.
 */
package com.alveren.foodtrack;

import android.view.ViewTreeObserver;

/**
 * Sizes the photo after the first layout pass, when the root view has its width. It removes
 * itself, because resizing lays the view out again.
 */
final class ImageTagLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	final ImageTagActivity activity;

	ImageTagLayoutListener(ImageTagActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onGlobalLayout() {
		activity.photoView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		activity.resizePhotoView();
	}
}
