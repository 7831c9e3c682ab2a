/*
 * Closes the statistics screen with RESULT_OK; the Done button is made unclickable first so
 * further taps are ignored while the activity finishes.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

final class DoneClickListener implements View.OnClickListener {

	final StatisticsActivity activity;
	private final ImageButton btnDone;
	
	DoneClickListener(StatisticsActivity activity, ImageButton btnDone) {
		this.activity = activity;
		this.btnDone = btnDone;
	}
	
	@Override
	public final void onClick(View v) {
		btnDone.setClickable(false);
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

}
