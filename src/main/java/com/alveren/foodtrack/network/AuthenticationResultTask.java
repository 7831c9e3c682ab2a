package com.alveren.foodtrack.network;

import android.content.Context;

import com.alveren.foodtrack.authenticator.AuthenticatorActivity;

/**
 * Runnable class for the {@link AuthenticatorActivity#onAuthenticationResult(boolean)} method.
 * 
 * 
 */
final class AuthenticationResultTask implements Runnable {
	/* Members */
	/** The context. */
	private final Context context;

	/** The result. */
	private final Boolean result;

	/* Code */
	/**
	 * Constructs the object with a {@link Context}.
	 * 
	 * @param context
	 *            The activity to notify.
	 * @param result
	 *            The authentication result.
	 */
	AuthenticationResultTask(Context context, Boolean result) {
		// The context must be an AuthenticatorActivity, because run() casts it and throws
		// ClassCastException otherwise.
		this.context = context;
		// Unboxed when passed to onAuthenticationResult, so a null result throws
		// NullPointerException in run().
		this.result = result;
	}

	/**
	 * Passes the result to {@link AuthenticatorActivity#onAuthenticationResult(boolean)}. Method of the Runnable interface.
	 */
	@Override
	public final void run() {
		((AuthenticatorActivity) context).onAuthenticationResult(result);
	}
}
