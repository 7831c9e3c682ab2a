/*
 * RelativeLayout whose touch interception defers entirely to the superclass and which exposes its
 * default layout parameters to callers.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchView extends RelativeLayout
{
	public TouchView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public TouchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public TouchView(Context context)
	{
		super(context);
	}

	@Override public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		return super.onInterceptTouchEvent(ev);
	}

	public RelativeLayout.LayoutParams getDefaultParams()
	{
		// RelativeLayout's default params are wrap_content in both directions, so the cast holds.
		return (RelativeLayout.LayoutParams)generateDefaultLayoutParams();
	}
}
