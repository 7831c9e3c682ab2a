/*
 * Declares a callback that receives key events along with their key codes.
 */
package com.alveren.foodtrack.input;

import android.view.KeyEvent;

public interface KeyEventListener {
	public boolean onKeyEvent(int keyCode, KeyEvent event);
}
