/*
 * On the back key, takes the quick bar out of editing: it hides the bar's cursor and suggestion
 * list and shows the camera button again.
 */
package com.alveren.foodtrack.screens;

import android.view.KeyEvent;
import android.view.View;

import com.alveren.foodtrack.input.KeyEventListener;

final class KeyPreImeListener implements KeyEventListener {
    final HomeFragment home;
    KeyPreImeListener(HomeFragment home) {
        this.home = home;
    }

    @Override
    public final boolean onKeyEvent(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            home.quickBar.setCursorVisible(false);
            home.quickBar.dismissDropDown();

            home.cameraButton.setVisibility(View.VISIBLE);

            // The icon comes back only for an empty bar; with text left in the bar it stays
            // hidden.
            if(home.quickBar.getText().length() == 0)
                home.quickBarIcon.setVisibility(View.VISIBLE);
        }

        return false;
    }
}
