// A small working replacement for the SlidingMenu library, which no registry serves. On toggle()
// the behind view shows at the left and the content slides right beside it, leaving the behind
// offset of the content in view; showContent() hides it again. No swipe, fade or animation.
package com.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final View behind;
	private View above;
	private int offset;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(View behind) {
		this.behind = behind;
		behind.setVisibility(View.GONE);
	}

	/** Adds the behind view to the window's content parent, after the content view. */
	public void attach(ViewGroup contentParent) {
		above = contentParent.getChildAt(0);
		contentParent.addView(behind, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setBehindOffsetRes(int resId) {
		offset = behind.getResources().getDimensionPixelSize(resId);
	}

	/** The behind view is shown at once, so there is nothing to fade. */
	public void setFadeDegree(float degree) {}

	/** The menu opens and closes only through toggle() and showContent(). */
	public void setTouchModeAbove(int mode) {}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void toggle() {
		show(behind.getVisibility() != View.VISIBLE);
	}

	public void showContent() {
		showContent(true);
	}

	/**
	 * Ignores animate, unlike the library, which slides the content back with an animation when it
	 * is true.
	 */
	public void showContent(boolean animate) {
		if (behind.getVisibility() == View.VISIBLE)
			show(false);
	}

	private void show(boolean open) {
		int width = behind.getResources().getDisplayMetrics().widthPixels - offset;
		behind.getLayoutParams().width = width;
		behind.setVisibility(open ? View.VISIBLE : View.GONE);
		above.setTranslationX(open ? width : 0);
		if (open && openListener != null)
			openListener.onOpen();
		if (!open && closeListener != null)
			closeListener.onClose();
	}
}
