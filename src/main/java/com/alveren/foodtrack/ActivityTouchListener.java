package com.alveren.foodtrack;

import android.view.MotionEvent;

import com.alveren.foodtrack.input.TouchListener;

/**
 * Forwards touches intercepted by the tag views to the FoodTagActivity
 */
final class ActivityTouchListener implements TouchListener {
    final FoodTagActivity activity;

    ActivityTouchListener(FoodTagActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return activity.onTouchEvent(event);
    }
}
