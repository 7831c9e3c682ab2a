/*
 * Touch handler that forwards every event to ListTagActivity.onTouchEvent and returns its result,
 * so the activity decides whether the view consumes the gesture.
 */
package com.alveren.foodtrack;

import android.view.MotionEvent;
import android.view.View;

final class ListTagTouchListener implements View.OnTouchListener {

    final ListTagActivity activity;

    ListTagTouchListener(final ListTagActivity listTagActivity) {
        activity = listTagActivity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent event) {
        return activity.onTouchEvent(event);
    }
}
