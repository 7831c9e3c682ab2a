package com.alveren.foodtrack.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Every scroll lasts this.duration (300 ms). Any duration a caller passes is ignored.
 */
public final class FixedDurationScroller extends Scroller
{
	private int duration = 300; // sets the default duration to 300ms

	public FixedDurationScroller(Context context, Interpolator interpolator)
	{
		super(context, interpolator);
	}

	// Adujust Scroller so that it scrolls for a fixed amount of time.
	@Override public final void startScroll(int startX, int startY, int dx, int dy, int duration)
	{
		super.startScroll(startX, startY, dx, dy, this.duration);
	}

	/**
	 * Also overridden because this form would otherwise use Scroller's built-in default duration.
	 */
	@Override public final void startScroll(int startX, int startY, int dx, int dy)
	{
		super.startScroll(startX, startY, dx, dy, this.duration);
	}
}
