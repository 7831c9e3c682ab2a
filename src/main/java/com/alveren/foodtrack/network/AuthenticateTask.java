package com.alveren.foodtrack.network;

import android.content.Context;
import android.os.Handler;

/**
 * Runnable class for the {@link NetworkUtilities#authenticateUser(String, String, Handler, Context)}
 * method.
 * 
 */
public final class AuthenticateTask implements Runnable {
	/* Members */
	/** The user name. */
	private final String username;

	/** The password. */
	private final String password;

	/** The handler. */
	private final Handler handler;

	/** The context. */
	private final Context context;

	/* Code */
	/**
	 * Constructs the object with a {@link Context}.
	 * 
	 * @param username
	 *            The user name to authenticate.
	 * @param password
	 *            The password to authenticate.
	 * @param handler
	 *            The {@link Handler} instance.
	 * @param context
	 *            The context.
	 */
	public AuthenticateTask(String username, String password, Handler handler, Context context) {
		this.username = username;
		this.password = password;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * Calls {@link NetworkUtilities#authenticateUser(String, String, Handler, Context)}.
	 * Method of the Runnable interface.
	 */
	@Override
	public final void run() {
		// This runs on the thread executing the task. The activity starts it on a TaskThread so
		// the network call stays off the UI thread. The boolean returned by authenticateUser is
		// not used here.
		NetworkUtilities.authenticateUser(username, password, handler, context);
	}
}
