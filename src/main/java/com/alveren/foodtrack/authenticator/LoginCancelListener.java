package com.alveren.foodtrack.authenticator;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Listener to interrupt the login thread, if necessary.
 * 
 * 
 */ 
final class LoginCancelListener implements DialogInterface.OnCancelListener {
	/** The instance of the parent activity. */
	final AuthenticatorActivity activity;
	
	/**
	 * Constructs the object, storing the parent {@link AuthenticatorActivity}
	 * @param activity the parent activity
	 */
	LoginCancelListener(AuthenticatorActivity activity) {
		this.activity = activity;
	}
	
	/* (non-Javadoc)
	 * @see android.content.DialogInterface.OnCancelListener#onCancel(android.content.DialogInterface)
	 */
	@Override
	public final void onCancel(DialogInterface dialog) {
		Log.i("AuthenticatorActivity", "dialog cancel has been invoked");
		// The activity is finished only once a login thread was started; otherwise cancelling just
		// closes the dialog.
		if (this.activity.loginThread != null) {
			this.activity.loginThread.interrupt();
			this.activity.finish();
		}
	}
}
