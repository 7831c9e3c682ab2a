/*
 * Drives the sign-in flow end to end under Robolectric. Each test resets the app, starts
 * CloudServerStub and points both server URLs at it, then clicks through SetupActivity,
 * SettingsActivity and AuthenticatorActivity, or calls the authenticator service directly. Logins
 * run on TaskThread instances, so signIn and finishLogin join those threads and drain the main
 * looper before anything is asserted; without that, assertions would read the screen before the
 * result arrives. Checks go through the account manager, the "FoodTrack" preferences, the sync
 * status and the Mixpanel log tag.
 */
package com.alveren.foodtrack;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alveren.foodtrack.authenticator.AuthenticationService;
import com.alveren.foodtrack.authenticator.AuthenticatorActivity;
import com.alveren.foodtrack.network.TaskThread;
import com.alveren.foodtrack.stub.CloudServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Signing in to the cloud account against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudLoginTest {
	/**
	 * Milliseconds in a nominal day, used to place the weekly report timestamp.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private CloudServerStub server;
	private Context app;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		server = new CloudServerStub();
		// Both base URLs take the address that start returns, so login and sync calls reach the
		// server started here; this must happen before any activity is built.
		AppConstants.serverBaseUrl = AppConstants.syncServerBaseUrl = server.start();
	}

	@After public void tearDown() {
		// Runs after every test, whether it passed or not, so no server outlives its test.
		server.stop();
	}

	@Test public void loginFromSetupAndSettingsStoresAccountProfileAndTargets() throws Exception {
		// Both screens' login buttons are clicked first only to capture the intents they start for
		// a result; those intents are fed back later through receiveResult.
		SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
		setup.findViewById(R.id.btnHabitsLogin).performClick();
		Intent login = shadowOf(setup).getNextStartedActivityForResult().intent;
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.btnHabitsLogin).performClick();
		Intent settingsLogin = shadowOf(settings).getNextStartedActivityForResult().intent;

		// The login screen is built from the setup screen's intent, which has no username, so it
		// opens with the new-account message.
		AuthenticatorActivity a = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();
		assertEquals(app.getString(R.string.login_activity_newaccount_text), message(a));
		signIn(a, "anna", "apple-pie");
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Account account = FoodUtils.getAccount(app);
		assertEquals("anna", account.name);
		assertEquals("apple-pie", AccountManager.get(app).getPassword(account));
		// A successful sign-in turns on automatic sync for the account and this authority.
		assertTrue(ContentResolver.getSyncAutomatically(account, "com.alveren.foodtrack"));
		SharedPreferences p = prefs();
		// The remaining keys come from the profile that the server returns at login: identifier,
		// resource path, gender label, weight and age as text, height split into feet and inches,
		// weight goal and daily targets.
		assertEquals("1", p.getString("user_server_identifier", null));
		assertEquals("/api/v1/user/1/", p.getString("user_resource_uri", null));
		assertEquals(app.getString(R.string.setting_female), p.getString("gender", null));
		assertEquals("62.5", p.getString("weight", null));
		assertEquals("31", p.getString("age", null));
		assertEquals("5", p.getString("height_feet", null)); // 165 cm = 5' 5"
		assertEquals("5", p.getString("height_inches", null));
		assertEquals("Lose Weight", p.getString("weight_goal", null));
		assertEquals(1800, p.getInt("calories_goal", 0));
		assertEquals(55, p.getInt("fats_goal", 0));
		// weekly report: last day of the current week counted from the first login
		long first = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm").parse("2014-03-03T09:15").getTime();
		long report = p.getLong("date_lastest_weekly_report", 0);
		// A window from two days back to seven days ahead keeps the check independent of the day
		// the test runs.
		assertTrue(report > System.currentTimeMillis() - 2 * DAY && report < System.currentTimeMillis() + 7 * DAY);
		// The report date must fall on day 6 of a seven-day cycle counted from the parsed
		// first-login time; for example, 13 days later gives 13 % 7 = 6.
		assertEquals(6, Math.round((report - first) / (double) DAY) % 7);
		// Mixpanel logs under its own tag, and a "track Logged In" line shows that the event was
		// sent.
		assertTrue(ShadowLog.getLogsForTag("MixpanelAPI").toString().contains("track Logged In"));

		// Setup keeps the fetched goals, adds a device id, requests a sync and finishes
		shadowOf(setup).receiveResult(login, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertTrue(setup.isFinishing());
		// The goals fetched at login survive the setup screen's handling of the result.
		assertEquals(1800, p.getInt("calories_goal", 0));
		assertFalse(p.getString("device_id", "").isEmpty());
		// Exactly one sync request is recorded for the account, the one the setup screen asked
		// for.
		assertEquals(1, ShadowContentResolver.getStatus(account, "com.alveren.foodtrack").syncRequests);
		// Settings locks the profile fields
		shadowOf(settings).receiveResult(settingsLogin, Activity.RESULT_OK, shadowOf(a).getResultIntent());
		assertFalse(settings.findViewById(R.id.etWeight).isEnabled());
		// Besides the disabled fields, the whole weight-goal row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.llWeightGoal).getVisibility());
	}

	@Test public void emptyFieldsWrongPasswordCancelAndOffline() throws Exception {
		// An intent with no username extra opens the screen for a new account.
		AuthenticatorActivity a = Robolectric.buildActivity(AuthenticatorActivity.class,
				FoodUtils.createAuthenticatorIntent(app)).setup().get();
		// An empty username or password is refused before any dialog or thread starts; only the
		// message changes.
		signIn(a, "", "apple-pie");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.login_activity_newaccount_text), message(a));
		signIn(a, "anna", "");
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(app.getString(R.string.login_activity_loginfail_text_pwmissing), message(a));

		signIn(a, "anna", "cherry-tart");
		// A wrong password shows the progress dialog, which is dismissed once the failure returns;
		// the error appears in the error colour, and no account is created.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.login_activity_loginfail_text_both), message(a));
		assertEquals(app.getResources().getColor(R.color.error_text_color),
				((TextView) a.findViewById(R.id.login_message)).getCurrentTextColor());
		assertNull(FoodUtils.getAccount(app));

		// an existing account: the username is fixed and only the password can be wrong
		AuthenticatorActivity b = Robolectric.buildActivity(AuthenticatorActivity.class,
				FoodUtils.createAuthenticatorIntent(app).putExtra("username", "anna")).setup().get();
		// A username extra locks the username field, so the typed name is ignored and the error
		// speaks of the password only.
		assertFalse(b.findViewById(R.id.username_edit).isEnabled());
		signIn(b, "ben", "banana-split");
		assertEquals(app.getString(R.string.login_activity_loginfail_text_pwonly), message(b));

		// cancelling the progress dialog ends the login screen
		((EditText) b.findViewById(R.id.password_edit)).setText("cherry-tart");
		// Sign in is clicked without finishLogin, so the dialog is still showing and can be
		// cancelled while the thread runs.
		button(b, 1).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		progress.cancel();
		// Idling the main looper delivers the cancel, which finishes the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(b.isFinishing());
		// The login thread is still joined, so it cannot report into the next step.
		finishLogin();

		// offline, the failure is put down to the connection
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The first screen is reused; with no active network, its sign-in reports the
		// no-connection message instead of the credentials error.
		signIn(a, "anna", "cherry-tart");
		assertEquals(app.getString(R.string.error_noconnection), message(a));
	}

	@Test public void authenticatorServiceConfirmsCredentials() throws Exception {
		// the caller, Android's account manager, holds this permission
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCOUNT_MANAGER");
		// Binds the service with the account authenticator action and wraps the binder in the AIDL
		// interface, so the test calls it as the account manager would.
		IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(
				Robolectric.buildService(AuthenticationService.class).create().get()
						.onBind(new Intent("android.accounts.AccountAuthenticator")));
		// The anonymous response writes the latest bundle into a one-element array; any onError
		// call fails the test.
		final Bundle[] result = new Bundle[1];
		IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			@Override public void onResult(Bundle bundle) { result[0] = bundle; }
			@Override public void onRequestContinued() {}
			@Override public void onError(int code, String message) { fail(code + " " + message); }
		};
		Account anna = new Account("anna", "com.alveren.foodtrack");

		// addAccount answers with an intent for the login screen and no username, while
		// updateCredentials prefills the account's name.
		authenticator.addAccount(response, "com.alveren.foodtrack", null, null, new Bundle());
		Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(intent.getStringExtra("username"));
		authenticator.updateCredentials(response, anna, null, new Bundle());
		intent = result[0].getParcelable(AccountManager.KEY_INTENT);
		assertEquals(AuthenticatorActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("anna", intent.getStringExtra("username"));

		Bundle options = new Bundle();
		options.putString(AccountManager.KEY_PASSWORD, "apple-pie");
		// confirmCredentials checks the password with the server and puts the outcome under
		// KEY_BOOLEAN_RESULT; a success also stores the server identifier.
		authenticator.confirmCredentials(response, anna, options);
		assertTrue(result[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
		assertEquals("1", prefs().getString("user_server_identifier", null));
		options.putString(AccountManager.KEY_PASSWORD, "cherry-tart");
		authenticator.confirmCredentials(response, anna, options);
		assertFalse(result[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
		// "cleo:cherry>pie" encodes with a '+': the standard Base64 alphabet that Basic auth uses
		options.putString(AccountManager.KEY_PASSWORD, "cherry>pie");
		authenticator.confirmCredentials(response, new Account("cleo", "com.alveren.foodtrack"), options);
		assertTrue(result[0].getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
		// Confirming a different account replaces the stored daily targets with that account's
		// values.
		assertEquals(1900, prefs().getInt("calories_goal", 0));
	}

	private SharedPreferences prefs() {
		return app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
	}

	private static String message(Activity a) {
		return ((TextView) a.findViewById(R.id.login_message)).getText().toString();
	}

	/** The login screen's buttons: 0 Cancel, 1 Sign in. */
	private static View button(Activity a, int index) {
		// Takes the last child of the content root's first view as the button bar, so the lookup
		// depends on that layout order.
		ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		return ((ViewGroup) root.getChildAt(root.getChildCount() - 1)).getChildAt(index);
	}

	/** Types the credentials, presses "Sign in" and lets the login thread report back. */
	private static void signIn(Activity a, String username, String password) throws Exception {
		((EditText) a.findViewById(R.id.username_edit)).setText(username);
		((EditText) a.findViewById(R.id.password_edit)).setText(password);
		button(a, 1).performClick();
		finishLogin();
	}

	private static void finishLogin() throws Exception {
		// Joins every live TaskThread for up to 20 seconds each, so whatever they post to the main
		// thread is queued before idle runs it.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof TaskThread) {
				thread.join(20000);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
