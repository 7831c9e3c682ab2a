/*
 * Closes the statistics screen with RESULT_CANCELED when clicked; StatisticsActivity attaches it
 * to its back button.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.view.View;

final class BackClickListener implements View.OnClickListener {

	final StatisticsActivity activity;
	
	BackClickListener(StatisticsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}

}
