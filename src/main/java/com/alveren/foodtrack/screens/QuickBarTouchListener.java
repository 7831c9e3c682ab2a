/*
 * Turns a tap on the quick bar into editing mode: a press marks both views as pressed, and the
 * release clears that, hides the icon and camera button, shows the cursor, takes focus and opens
 * the keyboard.
 */
package com.alveren.foodtrack.screens;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class QuickBarTouchListener implements View.OnTouchListener {
    final HomeFragment home;

    QuickBarTouchListener(HomeFragment home) {
        this.home = home;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event){
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            home.quickBarIcon.setPressed(true);
            home.quickBar.setPressed(true);
        } else if(event.getAction() == MotionEvent.ACTION_UP){
            home.quickBarIcon.setPressed(false);
            home.quickBar.setPressed(false);

            home.quickBarIcon.setVisibility(View.GONE);
            home.cameraButton.setVisibility(View.GONE);
            home.quickBar.setCursorVisible(true);
            home.quickBar.requestFocus();

            InputMethodManager imm = (InputMethodManager) home.context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(home.quickBar, 0);

        }
        // Returning true consumes every touch event, so the bar's own touch handling does not run;
        // focus and keyboard are therefore set by hand above.
        return true;
    }
}
