/*
 * Tests, under Robolectric, MainSlidingActivity's slider menu, title bar and back handling. setUp
 * keeps the ActivityController as well as the activity because some tests drive lifecycle steps,
 * userLeaving and recreate, through it. choose opens the menu with the home icon, checks that it
 * shows, clicks a row and idles the looper so the fragment change is applied. The tests then read
 * contentFragment, the title and view visibility. Back from any screen returns to Home, and a
 * second back finishes; the first and last tests both check this.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alveren.foodtrack.screens.DailyTipsFragment;
import com.alveren.foodtrack.screens.HomeFragment;
import com.alveren.foodtrack.screens.JournalFragment;
import com.alveren.foodtrack.screens.WeeklyReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private ActivityController<MainSlidingActivity> controller;
	private MainSlidingActivity a;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		// A returning user who has seen today's tip: the app starts straight on Home.
		RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit()
				.putString("gender", "Male").putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
		controller = Robolectric.buildActivity(MainSlidingActivity.class).setup();
		a = controller.get();
	}

	private void choose(int row) {
		a.findViewById(R.id.btnHomeIcon).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.slider_menu_frame).getVisibility());
		a.findViewById(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String title() {
		TextView title = a.findViewById(R.id.tvTitle);
		// Home hides the title bar's text, so a hidden title reads as "". This lets title() alone
		// tell Home apart from the named screens.
		return title.getVisibility() == View.VISIBLE ? title.getText().toString() : "";
	}

	private static int visibility(Activity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test public void menuToJournalThenReportBackTwiceFinishes() {
		assertTrue(a.contentFragment instanceof HomeFragment);
		assertEquals("", title());
		choose(R.id.llSliderJournal);
		assertTrue(a.contentFragment instanceof JournalFragment);
		assertEquals("Journal", title());
		assertEquals(View.GONE, visibility(a, R.id.slider_menu_frame));
		choose(R.id.llSliderWeeklyReports);
		assertTrue(a.contentFragment instanceof WeeklyReportFragment);
		assertEquals("Weekly Report", title());
		// Back from Weekly Report goes to Home, not to the Journal opened before it.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.contentFragment instanceof HomeFragment);
		assertTrue(a.findViewById(R.id.llHomeScreen).isShown());
		assertEquals("", title());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		// No idle is needed here, since the finishing flag is set at once.
		assertTrue(a.isFinishing());
	}

	@Test public void menuRowsTitleItemsSettingsAndHelp() {
		// Home: habits and notifications, the sync icon keeps its place without an account.
		assertEquals(View.VISIBLE, visibility(a, R.id.btnHabits));
		assertEquals(View.VISIBLE, visibility(a, R.id.llNotifications));
		assertEquals(View.INVISIBLE, visibility(a, R.id.btnSync));
		assertTrue(a.findViewById(R.id.llSliderHome).isSelected());
		// The home icon opens and closes the menu and is selected while it is open; opening clears
		// the quick bar.
		TextView quickBar = a.findViewById(R.id.atvQuickbar);
		quickBar.setText("app");
		a.findViewById(R.id.btnHomeIcon).performClick();
		assertTrue(a.findViewById(R.id.btnHomeIcon).isSelected());
		assertEquals("", quickBar.getText().toString());
		a.findViewById(R.id.btnHomeIcon).performClick();
		assertEquals(View.GONE, visibility(a, R.id.slider_menu_frame));
		assertFalse(a.findViewById(R.id.btnHomeIcon).isSelected());
		// Choosing the current screen only closes the menu.
		HomeFragment home = (HomeFragment) a.contentFragment;
		choose(R.id.llSliderHome);
		// Choosing the row of the current screen keeps the same fragment instance.
		assertSame(home, a.contentFragment);
		assertEquals(View.GONE, visibility(a, R.id.slider_menu_frame));

		choose(R.id.llSliderDailyTips);
		assertTrue(a.contentFragment instanceof DailyTipsFragment);
		assertEquals("Daily Tips", title());
		assertEquals(View.GONE, visibility(a, R.id.btnHabits));
		assertEquals(View.GONE, visibility(a, R.id.llNotifications));
		assertTrue(a.findViewById(R.id.llSliderDailyTips).isSelected());
		assertFalse(a.findViewById(R.id.llSliderHome).isSelected());

		// Settings: request 2; on return the menu closes and the screen is no longer marked ready.
		choose(R.id.llSliderSettings);
		// Settings starts for a result instead of replacing the content, so Daily Tips stays
		// underneath it.
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(2, settings.requestCode);
		// Leaving for settings marked the fragment ready, and the returned result clears that mark
		// again.
		assertTrue(a.contentFragment.getReady());
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_OK, null);
		assertEquals(View.GONE, visibility(a, R.id.slider_menu_frame));
		assertFalse(a.contentFragment.getReady());
		assertTrue(a.contentFragment instanceof DailyTipsFragment);
		assertEquals("Daily Tips", title());

		// Help: the menu closes, Home shows and the intro splash replays over a hidden title bar.
		choose(R.id.llSliderHelp);
		assertEquals(View.GONE, visibility(a, R.id.slider_menu_frame));
		assertTrue(a.contentFragment instanceof HomeFragment);
		assertTrue(a.findViewById(R.id.llSliderHome).isSelected());
		assertSplash();
		// Cancelling the splash brings the title bar back into view.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, visibility(a, R.id.rlWindowTitle));

		// The options menu's Help replays the intro as well.
		shadowOf(a).clickMenuItem(1);
		assertSplash();
	}

	private void assertSplash() {
		Dialog splash = ShadowDialog.getLatestDialog();
		assertTrue(splash.isShowing());
		assertTrue(((TextView) splash.findViewById(R.id.tvHomeSplash)).getText().toString().startsWith("Welcome to FoodTrack!"));
		assertEquals(View.INVISIBLE, visibility(a, R.id.rlWindowTitle));
	}

	@Test public void leavingAndRecreation() {
		choose(R.id.llSliderJournal);
		// Leaving for settings marks the screen ready: leaving then keeps it.
		choose(R.id.llSliderSettings);
		// Because the fragment is marked ready, userLeaving keeps Journal instead of going to
		// Home.
		controller.userLeaving();
		assertTrue(a.contentFragment instanceof JournalFragment);
		// Delivering the settings result clears the ready mark, so the next userLeaving falls back
		// to Home.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		// Leaving while not ready returns to Home.
		controller.userLeaving();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.contentFragment instanceof HomeFragment);
		// The screen survives recreation, with Home under it.
		choose(R.id.llSliderJournal);
		controller.recreate();
		// recreate builds a new activity, so a is read again. The old reference would point at the
		// destroyed instance.
		a = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.contentFragment instanceof JournalFragment);
		assertEquals("Journal", title());
		// Back from the recreated Journal still shows Home rather than finishing, and only a
		// second back finishes.
		a.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.findViewById(R.id.llHomeScreen).isShown());
		assertFalse(a.isFinishing());
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}
}
