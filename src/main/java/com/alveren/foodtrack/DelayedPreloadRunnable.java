/*
 * Calls AppDataHelper.countTips on the tip content URI, using the application context of the
 * listener's activity; SetupShowListener posts it 50 ms after the splash dialog appears.
 */
package com.alveren.foodtrack;

import com.alveren.foodtrack.provider.FoodTrackContentProvider;
import com.alveren.foodtrack.database.AppDataHelper;

/*
 * Counts the tips while the splash dialog is shown.
 */
final class DelayedPreloadRunnable implements Runnable {

	final SetupShowListener listener;
	
	DelayedPreloadRunnable(SetupShowListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void run() {

		AppDataHelper.countTips(listener.activity.getApplicationContext(), FoodTrackContentProvider.tipUri);
		
	}

}
