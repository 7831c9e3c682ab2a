/*
 * Walks the first-run flow: MainSlidingActivity with no stored profile starts SetupActivity for a
 * result, setup opens on a splash and a login page, then two profile pages whose Done stores the
 * profile and goals. Back on the home screen that result starts three intro splashes and then four
 * tutorial dialogs. Helpers build setup as the launcher does, pick spinner choices through their
 * pop-up, and click with the main looper drained each time so dialogs and page changes are in
 * place for the next assertion. Each test starts from resetApp, so preferences hold only what
 * setup writes.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The first run, from the launcher through setup, the intro splashes and the tutorial. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

	private SharedPreferences prefs;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	/**
	 * This targets whichever dialog was shown last, so calls must follow the order the app shows
	 * its dialogs.
	 */
	private static void tapLatestDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		idle();
	}

	/** Taps the spinner, which must open its choices, and picks the one with the given text. */
	private static void choose(Activity a, int id, String choice) {
		SpinnerAutoCompleteTextView field = (SpinnerAutoCompleteTextView) a.findViewById(id);
		field.performClick();
		idle();
		assertTrue(field.isPopupShowing());
		// Every item is compared and the matching one completed; if no item matches, the text
		// stays as it was and the final assertion fails.
		for (int i = 0; i < field.getAdapter().getCount(); i++) {
			if (field.getAdapter().getItem(i).toString().equals(choice)) {
				field.setListSelection(i);
				field.performCompletion();
			}
		}
		assertEquals(choice, field.getText().toString());
	}

	private static void text(Activity a, int id, String value) {
		((TextView) a.findViewById(id)).setText(value);
	}

	private static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.tvTitle)).getText().toString();
	}

	/** Starts SetupActivity as MainSlidingActivity does and closes its splash. */
	private ActivityController<SetupActivity> startSetup(Intent intent) {
		// Setup opens with its splash dialog; tapping its layout closes it and reveals the login
		// page.
		ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class, intent).setup();
		idle();
		tapLatestDialog(R.id.rlSplashDialog);
		assertEquals("Habits Login", title(setup.get()));
		return setup;
	}

	/** Fills page 1 with a male of 80 kg, 30 years, 5'10" and moves to page 2. */
	private static void fillProfile(SetupActivity a) {
		// Skipping login leads to page 1, and the title reports the page.
		click(a, R.id.btnSkipLogin);
		assertEquals("Page 1 of 2", title(a));
		choose(a, R.id.spGender, "Male");
		text(a, R.id.etWeight, "80");
		text(a, R.id.etAge, "30");
		choose(a, R.id.spHeightFeet, "5'");
		choose(a, R.id.spHeightInches, "10\"");
		click(a, R.id.btnNext);
		assertEquals("Page 2 of 2", title(a));
	}

	@Test public void freshInstallSetupStoresGoalsAndShowsHomeIntroAndTutorial() {
		ActivityController<MainSlidingActivity> main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		// On a fresh install home's first act is to start SetupActivity with request code 1.
		ShadowActivity.IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
		assertEquals(SetupActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(1, request.requestCode);

		SetupActivity setup = startSetup(request.intent).get();
		fillProfile(setup);
		// Answering No to type 2 reveals the weight-goal row.
		click(setup, R.id.btnType2No);
		assertEquals(View.VISIBLE, setup.findViewById(R.id.llWeightGoal).getVisibility());
		choose(setup, R.id.spWeightGoal, "Maintain Weight");
		click(setup, R.id.btnDone);

		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
		assertEquals("Male", prefs.getString("gender", ""));
		assertEquals("80", prefs.getString("weight", ""));
		assertEquals("false", prefs.getString("type2_diabetic", ""));
		// Done also stores a generated, non-empty device id.
		assertTrue(prefs.getString("device_id", "").length() > 0);
		long report = prefs.getLong("date_lastest_weekly_report", -1);
		// The weekly report date must lie about six days past now: the stored time minus now minus
		// 6 * 86,400,000 ms must be within one hour of zero.
		assertTrue(Math.abs(report - System.currentTimeMillis() - 6 * 86400000L) < 3600000L);
		// BMR = 88.362 + 13.397 * 80 + 4.799 * 177.8 - 5.677 * 30 = 1843.07; maintain: * 1.375
		assertEquals(2534, prefs.getInt("calories_goal", -1));
		// 2534 / 40 = 63.35, stored as the int 63.
		assertEquals(63, prefs.getInt("fats_goal", -1));

		// Passing RESULT_OK to home makes it reload the goals and start the intro sequence.
		shadowOf(main.get()).receiveResult(request.intent, Activity.RESULT_OK, null);
		idle();
		MainSlidingActivity home = main.get();
		assertEquals("out of 2534 cal", ((TextView) home.findViewById(R.id.tvOutOfCals)).getText().toString());
		assertEquals("out of 63 fat g", ((TextView) home.findViewById(R.id.tvOutOfFats)).getText().toString());

		String[] splashes = {"Welcome to FoodTrack!", "Track every meal", "Mind your portions"};
		// Each splash is matched by its opening words and closed by a tap, which brings up the
		// next; after the third, the tutorial follows.
		for (String splash : splashes) {
			assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHomeSplash)).getText().toString().startsWith(splash));
			tapLatestDialog(R.id.rlSplashDialog);
		}
		String[] tutorial = {"Use this field", "Or use this button", "Averages will appear", "Click this button"};
		for (String step : tutorial) {
			assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTutorialText)).getText().toString().startsWith(step));
			tapLatestDialog(R.id.rlTutorialDialog);
		}
		// After the last tutorial step no dialog is left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.llHomeScreen).getVisibility());
	}

	private static void assertToastAndPage(SetupActivity a, String toast, String page) {
		// Clicks Done on page 2 and Next on page 1, whichever is visible, so one helper covers
		// both pages.
		click(a, a.findViewById(R.id.btnDone).getVisibility() == View.VISIBLE ? R.id.btnDone : R.id.btnNext);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(page, title(a));
		assertFalse(a.isFinishing());
	}

	@Test public void profileAndGoalValidationStopAtTheFirstFailureWithItsToast() {
		SetupActivity a = startSetup(new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class)).get();
		// Next on the login page leads to page 1 without any check.
		click(a, R.id.btnNext);
		assertEquals("Page 1 of 2", title(a));
		assertToastAndPage(a, "Please choose gender", "Page 1 of 2");
		choose(a, R.id.spGender, "Female");
		assertToastAndPage(a, "Please enter weight", "Page 1 of 2");
		text(a, R.id.etWeight, "0");
		assertToastAndPage(a, "Please enter valid weight", "Page 1 of 2");
		text(a, R.id.etWeight, "60.5"); // a decimal weight is valid, as in settings
		assertToastAndPage(a, "Please enter age", "Page 1 of 2");
		text(a, R.id.etAge, "0");
		assertToastAndPage(a, "Please enter valid age", "Page 1 of 2");
		text(a, R.id.etAge, "40");
		choose(a, R.id.spHeightFeet, "5'");
		// Feet chosen with no inches still counts as missing height.
		assertToastAndPage(a, "Please enter height", "Page 1 of 2");
		choose(a, R.id.spHeightInches, "4\"");
		// With inches chosen, page 1 passes and Next moves to page 2.
		click(a, R.id.btnNext);
		assertEquals("Page 2 of 2", title(a));
		click(a, R.id.btnType2No);
		assertToastAndPage(a, "Please choose weight goal", "Page 2 of 2");
		// Nothing is stored yet, because setup writes only on a successful Done.
		assertFalse(prefs.contains("gender"));
		click(a, R.id.btnBack);
		click(a, R.id.btnBack);
		// Two Backs return to the login page, where Back is hidden.
		assertEquals("Habits Login", title(a));
		assertEquals(View.GONE, a.findViewById(R.id.btnBack).getVisibility());
	}

	@Test public void type2WithBmiAbove23PreselectsLoseWeight() {
		SetupActivity a = startSetup(new Intent(RuntimeEnvironment.getApplication(), SetupActivity.class)).get();
		fillProfile(a);
		// Back keeps the page-1 values, so only the weight changes.
		click(a, R.id.btnBack);
		// At 5'10" (1.778 m), 72 / 1.778^2 = 22.8 and 80 / 1.778^2 = 25.3; only the second is
		// above 23.
		text(a, R.id.etWeight, "72"); // BMI 22.8: no goal chosen for the user
		click(a, R.id.btnNext);
		click(a, R.id.btnType2Yes);
		assertEquals(View.VISIBLE, a.findViewById(R.id.llWeightGoal).getVisibility());
		assertEquals("", ((TextView) a.findViewById(R.id.spWeightGoal)).getText().toString());
		click(a, R.id.btnBack);
		text(a, R.id.etWeight, "80"); // BMI 25.3
		click(a, R.id.btnNext);
		click(a, R.id.btnType2Yes);
		// Above 23, Yes to type 2 fills in Lose Weight without the user choosing it.
		assertEquals("Lose Weight", ((TextView) a.findViewById(R.id.spWeightGoal)).getText().toString());
		// The preselection does not open the pop-up.
		assertFalse(((SpinnerAutoCompleteTextView) a.findViewById(R.id.spWeightGoal)).isPopupShowing());
		assertTrue(((TextView) a.findViewById(R.id.tvWeightGoalText)).getText().toString().contains("lose weight"));
		click(a, R.id.btnDone);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The type 2 answer is stored as the string "true".
		assertEquals("true", prefs.getString("type2_diabetic", ""));
		// 1843.07 * 1.375 - (0.04 * 80 / 0.45) * 3500 / 42
		assertEquals(1941, prefs.getInt("calories_goal", -1));
		// 1941.6 is stored as 1941, and 1941 / 40 = 48.5 keeps 48.
		assertEquals(48, prefs.getInt("fats_goal", -1));
	}

	@Test public void loginAndCancelBranches() {
		// Back on the splash cancels setup, and the launcher then finishes.
		ActivityController<MainSlidingActivity> main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		// Only the request intent is kept; it is reused to start setup again and to deliver later
		// results.
		Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
		SetupActivity cancelled = Robolectric.buildActivity(SetupActivity.class, request).setup().get();
		idle();
		// Back on the splash dialog cancels setup, not just the dialog.
		ShadowDialog.getLatestDialog().onBackPressed();
		idle();
		assertTrue(cancelled.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_CANCELED, null);
		// With setup cancelled and no profile stored, home finishes as well.
		assertTrue(main.get().isFinishing());

		// Login: a failed sign-in leaves setup open; a successful one seeds default goals.
		SetupActivity a = startSetup(request).get();
		click(a, R.id.btnHabitsLogin);
		ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(AuthenticatorActivity.class.getName(), login.intent.getComponent().getClassName());
		// The sign-in screen is started with request code 1.
		assertEquals(1, login.requestCode);
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
		// A cancelled sign-in unchecks the login radio and leaves setup open.
		assertFalse(((RadioButton) a.findViewById(R.id.btnHabitsLogin)).isChecked());
		assertFalse(a.isFinishing());
		click(a, R.id.btnHabitsLogin);
		// A successful sign-in finishes setup with RESULT_OK and stores goals without any profile.
		shadowOf(a).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(2001, prefs.getInt("calories_goal", -1));
		// 2001 / 40 = 50.025 keeps 50, the same fats rule as the profile path.
		assertEquals(50, prefs.getInt("fats_goal", -1));
		assertFalse(prefs.contains("gender"));

		// Cancelling an intro splash ends the sequence and shows the home screen again.
		main = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		// A new home activity receiving RESULT_OK starts the intro splashes.
		shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, null);
		idle();
		Dialog splash = ShadowDialog.getLatestDialog();
		// Cancelling the first splash ends the sequence: no further dialog appears, and the home
		// screen and title bar are visible.
		splash.cancel();
		idle();
		assertSame(splash, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.llHomeScreen).getVisibility());
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.rlWindowTitle).getVisibility());
	}
}
