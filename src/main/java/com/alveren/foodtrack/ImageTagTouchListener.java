/*
 * Touch handler that tells a tap from a drag on the tagging image and, on a tap, asks
 * ImageTagActivity to place a tag at the touch point. ACTION_DOWN stores the start position,
 * ACTION_MOVE flags a drag once the finger leaves a 10-pixel box, and ACTION_UP acts only if no
 * drag was flagged.
 */
package com.alveren.foodtrack;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

final class ImageTagTouchListener implements View.OnTouchListener {

    final ImageTagActivity activity;
    private boolean moved;
    private int downX;
    private int downY;

    ImageTagTouchListener(final ImageTagActivity imageTagActivity) {
        activity = imageTagActivity;
    }

    @Override
    public final boolean onTouch(final View v, final MotionEvent e) {
        boolean returnValue = false;

        float x, y;
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = (int) e.getX();
            downY = (int) e.getY();
            moved = false;
            // Returning true for DOWN is what makes the view deliver the later MOVE and UP events
            // to this listener.
            returnValue = true;
            break;

        case MotionEvent.ACTION_MOVE:
            x = e.getX();
            y = e.getY();
            if ((Math.abs(x - downX) > 10.0f) || (Math.abs(y - downY) > 10.0f)) {
                // To avoid small move to be considered as onclick after the
                // user presses down
                moved = true;
            }
            returnValue = true;
            break;

        case MotionEvent.ACTION_UP:
            // Example: down at (100, 100) and up at (106, 108) stays a tap; up at (100, 112) is a
            // drag, so nothing is placed and false is returned.
            if (moved
                    || (Math.abs(e.getX() - downX) > 10.0f)
                    || (Math.abs(e.getY() - downY) > 10.0f)) {
                // So that this motion is considered to be a move
                moved = false;
                break;
            }

            // Once a tag has been placed, further taps are ignored.
            if (activity.actionTag != null) {
                break;
            }
            activity.findViewById(R.id.btnRotate).setVisibility(View.GONE);
            activity.nextButton.setEnabled(false);
            activity.nextButton.setClickable(false);

            final Point p = new Point((int) e.getX(), (int) e.getY());
            activity.placeTagAt(p);
            returnValue = true;
            break;
        }

        return (returnValue);
    }
}
