/*
 * Image that spins endlessly around its centre. The animation is built in onSizeChanged, so
 * startRotation before the first size change does nothing and running stays false.
 */
package com.alveren.foodtrack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class RotatingImage extends ImageView {
	public static final String TAG = RotatingImage.class.getSimpleName();

	private float width, height;
	private Animation rotation;
	private boolean running = false;

	public RotatingImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void startRotation() {
		if (!running && rotation != null) {
			startAnimation(rotation);
			running = true;
		}
	}

	public final void stopRotation() {
		if (running) {
			clearAnimation();
			// Cancel and reset leave the animation at its start for the next startRotation.
			rotation.cancel();
			rotation.reset();
			running = false;
		}
	}

	public final boolean isRotating() {
		return running;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = w;
		height = h;
		// Rebuilt on every size change so the pivot follows the new centre. A running spin goes on
		// with the rebuilt animation.
		rotation = new RotateAnimation(0f, 359f, width / 2, height / 2);
		rotation.setDuration(1000);
		rotation.setRepeatMode(Animation.RESTART);
		rotation.setRepeatCount(Animation.INFINITE);
		// Each one-second turn eases in and out, so the spin pulses rather than running at an even
		// speed.
		rotation.setInterpolator(new AccelerateDecelerateInterpolator());
		rotation.setStartOffset(0);
		if (running) {
			startAnimation(rotation);
		}
	}
}
