package com.alveren.foodtrack.screens;

import android.view.MotionEvent;
import android.view.View;

/**
 * Consumes only drag events so the grid cannot scroll. Taps return false and still reach
 * JournalItemClickListener.
 */
final class MoveTouchListener implements View.OnTouchListener {
	private final JournalFragment journal;

	MoveTouchListener( JournalFragment journal ) {
		this.journal = journal;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// consume move events so the date grid does not scroll
		return event.getAction() == MotionEvent.ACTION_MOVE;
	}

}
