/*
 * Declares a callback that receives touch motion events from a view.
 */
package com.alveren.foodtrack.input;

import android.view.MotionEvent;

public interface TouchListener {
	public boolean onTouchEvent(MotionEvent ev);
}
