/*
 * Covers SettingsActivity: opening it from the home screen's slider menu, editing weight and
 * weight goal, the order of Done's checks, and the signed-in mode that locks the profile.
 * storeProfile writes a returning user's values into the FoodTrack preferences that both the home
 * screen and settings read, and settings() opens the screen directly. The click helper drains the
 * main looper after every click so dialogs, toasts and results are in place before the next
 * assertion. Goals are checked as the integers stored in preferences and, for the home screen, as
 * the texts it shows after it receives the settings result.
 */
package com.alveren.foodtrack;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alveren.foodtrack.authenticator.AuthenticatorActivity;
import com.alveren.foodtrack.view.SpinnerAutoCompleteTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen edits the profile and recomputes the goals; signed-in mode. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private SharedPreferences prefs;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
	}

	/** A returning user (male, 80 kg, 30 years, 5'10", maintain) who has seen today's tip. */
	private void storeProfile() {
		// These are the values setup stores for this user: 2534 calories and 63 fat g are the
		// maintain goals for this profile, worked out in SetupFlowTest.
		prefs.edit().putString("gender", "Male").putString("weight", "80").putString("age", "30")
				.putString("height_feet", "5").putString("height_inches", "10").putString("weight_goal", "Maintain Weight")
				.putInt("calories_goal", 2534).putInt("fats_goal", 63)
				.putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup().get();
	}

	@Test public void fromTheMenuChangeWeightAndGoalRecomputesTheGoals() {
		storeProfile();
		ActivityController<MainSlidingActivity> main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		MainSlidingActivity home = main.get();
		click(home, R.id.btnHomeIcon);
		click(home, R.id.llSliderSettings);
		ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
		// Settings is requested with code 2, which the test hands back to home later with the
		// settings result.
		assertEquals(2, request.requestCode);
		// Home is paused and stopped here so that restart() and resume() later take it through the
		// lifecycle it follows when settings closes.
		main.pause().stop();

		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
		assertEquals("Settings", text(a, R.id.tvTitle));
		assertEquals("Male", text(a, R.id.spGender));
		// The fields show stored values with units appended: " kg", " years", "'" and '"'.
		assertEquals("80 kg", text(a, R.id.etWeight));
		assertEquals("30 years", text(a, R.id.etAge));
		assertEquals("5'", text(a, R.id.spHeightFeet));
		assertEquals("10\"", text(a, R.id.spHeightInches));
		assertEquals("Maintain Weight", text(a, R.id.spWeightGoal));

		((TextView) a.findViewById(R.id.etWeight)).setText("90 kg");
		SpinnerAutoCompleteTextView goal = (SpinnerAutoCompleteTextView) a.findViewById(R.id.spWeightGoal);
		goal.performClick();
		idle();
		assertTrue(goal.isPopupShowing());
		// The goal pop-up lists two choices, with Lose Weight at index 0.
		assertEquals(2, goal.getAdapter().getCount());
		// setListSelection followed by performCompletion picks the row as a tap on it would.
		goal.setListSelection(0);
		goal.performCompletion();
		assertEquals("Lose Weight", goal.getText().toString());
		click(a, R.id.btnDone);

		assertTrue(a.isFinishing());
		assertEquals("90", prefs.getString("weight", ""));
		assertEquals("Lose Weight", prefs.getString("weight_goal", ""));
		// The unchanged inches are saved back as the bare number as well.
		assertEquals("10", prefs.getString("height_inches", ""));
		// BMR = 88.362 + 13.397 * 90 + 4.799 * 177.8 - 5.677 * 30 = 1977.04;
		// lose: BMR * 1.375 - (0.04 * 90 / 0.45) * 3500 / 42 = 2051.77; fats: 2051 / 40
		assertEquals(2051, prefs.getInt("calories_goal", -1));
		// Both goals are stored as ints, so 2051.77 keeps 2051 and 2051 / 40 = 51.275 keeps 51.
		assertEquals(51, prefs.getInt("fats_goal", -1));

		// The result code settings set is passed to home as a real return would, and restart and
		// resume then refresh home's goal texts from preferences.
		shadowOf(home).receiveResult(request.intent, shadowOf(a).getResultCode(), null);
		main.restart().resume();
		idle();
		assertEquals("out of 2051 cal", text(home, R.id.tvOutOfCals));
		assertEquals("out of 51 fat g", text(home, R.id.tvOutOfFats));
	}

	@Test public void doneValidatesInOrderWithOneToastAndSavesNothing() {
		SettingsActivity a = settings();
		// A blank profile shows only the unit in the weight field.
		assertEquals(" kg", text(a, R.id.etWeight));
		// Each row holds the toast expected, then the id of a field to set before Done (as text,
		// null for none) and its value; each value clears the previous failure, so Done reaches
		// the next check in its order.
		String[][] steps = {
				{"Please choose gender", null, null},
				{"Please enter weight", "" + R.id.spGender, "Female"},
				{"Please enter valid weight", "" + R.id.etWeight, "0 kg"},
				{"Please enter age", "" + R.id.etWeight, "60 kg"},
				{"Please enter valid age", "" + R.id.etAge, "0 years"},
				{"Please enter height", "" + R.id.etAge, "40 years"},
				{"Please enter height", "" + R.id.spHeightFeet, "5'"},
				{"Please choose weight goal", "" + R.id.spHeightInches, "4\""}};
		for (String[] step : steps) {
			// The first row sets nothing, and Done fails on gender.
			if (step[1] != null) {
				((TextView) a.findViewById(Integer.parseInt(step[1]))).setText(step[2]);
			}
			// Resetting before each click lets the count prove Done shows exactly one toast, for
			// the first failing check only.
			ShadowToast.reset();
			click(a, R.id.btnDone);
			// "0 kg" and "0 years" fail as invalid rather than missing, and choosing feet with no
			// inches still reports the height as missing.
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			assertEquals(1, ShadowToast.shownToastCount());
			assertFalse(a.isFinishing());
		}
		// No failed Done writes anything to preferences.
		assertTrue(prefs.getAll().isEmpty());

		// Back closes without saving.
		((TextView) a.findViewById(R.id.spWeightGoal)).setText("Maintain Weight");
		// The goal was filled so the form is complete, yet Back still closes with RESULT_CANCELED
		// and saves nothing.
		click(a, R.id.btnBack);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
		assertTrue(prefs.getAll().isEmpty());
	}

	@Test public void signedInLocksTheProfileAndLeadsToSyncSettings() {
		storeProfile();
		SettingsActivity a = settings();
		// Before sign-in the profile fields are editable.
		assertTrue(a.findViewById(R.id.etWeight).isEnabled());
		RadioButton login = (RadioButton) a.findViewById(R.id.btnHabitsLogin);
		assertEquals("Sign in to a Habits account", login.getText().toString());
		click(a, R.id.btnHabitsLogin);
		ShadowActivity.IntentForResult signIn = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AuthenticatorActivity.class.getName(), signIn.intent.getComponent().getClassName());
		assertEquals(1, signIn.requestCode);
		// The login radio is checked as soon as the sign-in screen is started.
		assertTrue(login.isChecked());
		// A cancelled sign-in unchecks the radio and leaves the profile editable.
		shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
		assertFalse(login.isChecked());
		assertTrue(a.findViewById(R.id.etWeight).isEnabled());

		click(a, R.id.btnHabitsLogin);
		// Adding an account of the app's type before the OK result is what makes the screen switch
		// to the locked, signed-in state.
		AccountManager.get(a).addAccountExplicitly(new Account("anna", "com.alveren.foodtrack"), "apple-pie", null);
		shadowOf(a).receiveResult(signIn.intent, Activity.RESULT_OK, null);
		assertLocked(a);
		// Signed in, the same button opens the system sync settings with request code 2.
		click(a, R.id.btnHabitsLogin);
		ShadowActivity.IntentForResult sync = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SYNC_SETTINGS, sync.intent.getAction());
		assertEquals(2, sync.requestCode);
		// Any result from sync settings, even a cancelled one, finishes settings with RESULT_OK.
		shadowOf(a).receiveResult(sync.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());

		// Opened while signed in: locked from the start, and Done saves nothing.
		Map<String, ?> before = prefs.getAll();
		SettingsActivity b = settings();
		assertLocked(b);
		((TextView) b.findViewById(R.id.etWeight)).setText("");
		click(b, R.id.btnDone);
		assertTrue(b.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(b).getResultCode());
		assertEquals(before, prefs.getAll());
	}

	/**
	 * A locked screen relabels the login button, still shows the stored weight, disables the five
	 * profile fields and hides the weight-goal row.
	 */
	private static void assertLocked(SettingsActivity a) {
		assertEquals("Habits account sync settings", text(a, R.id.btnHabitsLogin));
		assertEquals("80 kg", text(a, R.id.etWeight));
		for (int id : new int[] {R.id.spGender, R.id.etWeight, R.id.etAge, R.id.spHeightFeet, R.id.spHeightInches}) {
			assertFalse(a.findViewById(id).isEnabled());
		}
		assertEquals(View.GONE, a.findViewById(R.id.llWeightGoal).getVisibility());
	}
}
