package com.alveren.foodtrack;

import android.content.DialogInterface;

/*
 * Finishes the Setup screen when the splash dialog is cancelled.
 */
final class SetupCancelListener implements DialogInterface.OnCancelListener {

	final SetupActivity activity;
	
	SetupCancelListener(SetupActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Cancelling the splash, for example with the back key, ends setup without saving
		// anything.
		activity.finish();
	}

}
