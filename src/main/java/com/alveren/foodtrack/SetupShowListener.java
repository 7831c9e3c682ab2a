package com.alveren.foodtrack;

import android.content.DialogInterface;
import android.os.Handler;

/*
 * Starts the delayed preload once the splash dialog is shown.
 */
final class SetupShowListener implements DialogInterface.OnShowListener {

	final SetupActivity activity;
	
	SetupShowListener(SetupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onShow(DialogInterface dialog) {
		// The 50 ms delay runs the count after the show callback returns, on the thread that
		// created the Handler, here the main thread.
		new Handler().postDelayed(new DelayedPreloadRunnable(this), 50);
	}

}
