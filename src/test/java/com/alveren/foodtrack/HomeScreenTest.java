/*
 * Tests, under Robolectric, the home screen and the daily averages stored behind it. Each test
 * resets the app and pins the default time zone so the local clock reads noon. It also stores
 * goals of 2000 cal and 60 fat g, then inserts entries through eat before launchHome builds the
 * activity. The static helpers typeAndWaitForDropDown, tap and launchHome drive the quick bar and
 * its drop-down. tearDown undoes the time zone and the window property, which are process-wide and
 * would otherwise carry into later tests.
 */
package com.alveren.foodtrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodTrackDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The home screen (today against goals, averages and trends, quick bar new-item request). */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
	/**
	 * Read when the test object is built, before setUp changes the default, so tearDown can put
	 * back the zone the run started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private SharedPreferences prefs;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		// The host's part: Android marks a shown activity window visible, which the drop-downs need.
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// Noon local time, so the UTC rows stay on today.
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// A GMT offset of 12 minus the UTC hour puts local time at noon: at 15:00 UTC this is
		// GMT-3, at 03:00 UTC it is GMT+9. Entries stamped now, or a whole number of 24-hour steps
		// back, then sit at local noon of the intended calendar day.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - utcHour)));
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		// last_tip_shown_at set to now keeps the daily tip from opening at launch. The goals give
		// the "out of" labels and the alert thresholds asserted below.
		prefs.edit().putString("gender", "Male").putLong("last_tip_shown_at", System.currentTimeMillis())
				.putInt("calories_goal", 2000).putInt("fats_goal", 60).commit();
	}

	@After public void tearDown() {
		TimeZone.setDefault(zone);
		System.clearProperty("robolectric.areWindowsMarkedVisible");
	}

	/**
	 * Inserts one entry dated daysAgo whole days before now. The group uuid "g"+daysAgo puts all
	 * entries of one day into a single group. The expected figures scale calories and fats by
	 * portion over base, so 1000 cal per 100 with a portion of 150 counts as 1500.
	 */
	static void eat(int daysAgo, double calories, double fats, double base, double portion) {
		FoodTrackDatabase.getInstance(RuntimeEnvironment.getApplication()).insertFoodInfo(new FoodInfo("dev",
				new Date(System.currentTimeMillis() - daysAgo * 86400000L), "food", base, portion, "g",
				calories, fats, "g" + daysAgo, false, new Date(), "u", SyncStatus.NEVER_SYNCED));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Waits for the filter thread, then returns the drop-down's list once it shows. */
	static ListView typeAndWaitForDropDown(AutoCompleteTextView field, String typed) throws Exception {
		field.setText(typed);
		// Filtering runs off the main thread. The loop sleeps in 10 ms steps, up to 500 times
		// (about five seconds), and idles the main looper on each pass so the posted filter result
		// reaches the view.
		for (int i = 0; i < 500 && !field.isPopupShowing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(field.isPopupShowing());
		// The list is read from AutoCompleteTextView's private mPopup field by reflection. The
		// second idle lets the popup lay out its rows, so getChildAt returns them.
		Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
		popup.setAccessible(true);
		ListView list = ((ListPopupWindow) popup.get(field)).getListView();
		shadowOf(Looper.getMainLooper()).idle();
		return list;
	}

	static void tap(View view, int x, int y) {
		// Sends a down and an up at the same point and time, so the view handles a real touch.
		// Idling 100 ms of looper time then runs work the view posts with a short delay.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	static MainSlidingActivity launchHome() {
		// setup runs the activity through resume, and windowFocusChanged(true) hands it window
		// focus. The idle lets posted work finish before the caller asserts.
		MainSlidingActivity a = Robolectric.buildActivity(MainSlidingActivity.class).setup().windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test public void homeShowsTodayAgainstGoalsAveragesTrendsAndQuickBarSubmitsNewItem() throws Exception {
		eat(0, 1000, 20, 100, 150);    // 1500 cal, 30 g
		eat(0, 300, 5.25, 1, 2);       // 600 cal, 10.5 g
		eat(1, 2000, 50, 1, 1);
		eat(2, 1000, 30, 1, 1);
		eat(3, 500, 90, 1, 1);         // a low day: left out of the averages
		eat(6, 3000, 10, 1, 1);        // only in the earlier period
		MainSlidingActivity a = launchHome();
		View home = a.findViewById(R.id.llHomeScreen);

		// Today is 1500 + 600 = 2100 cal against a 2000 goal, so the calorie alert shows. Fats are
		// 30 + 10.5 = 40.5, shown as 41, which stays under 60, so the fat alert is hidden.
		assertEquals("2100", text(home, R.id.tvCaloriesToday));
		assertEquals("out of 2000 cal", text(home, R.id.tvOutOfCals));
		assertEquals("41", text(home, R.id.tvFatsToday));
		assertEquals("out of 60 fat g", text(home, R.id.tvOutOfFats));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivCaloriesAlert).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ivFatsAlert).getVisibility());
		// Last five days (1500 cal, 40 g) against the five days before (2000 cal, 20 g).
		assertEquals("1500", text(home, R.id.tvCaloriesAverage));
		assertEquals("40", text(home, R.id.tvFatsAverage));
		// The last period averages days 1 and 2: (2000 + 1000) / 2 = 1500 cal and (50 + 30) / 2 =
		// 40 g. The earlier period takes days 2 and 6: (1000 + 3000) / 2 = 2000 cal and (30 + 10)
		// / 2 = 20 g. Calories fall, giving the down arrow, and fats rise, giving the up arrow.
		assertEquals(R.drawable.gph_dwn, shadowOf(((ImageView) a.findViewById(R.id.ivCaloriesTrend))
				.getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.gph_up, shadowOf(((ImageView) a.findViewById(R.id.ivFatsTrend))
				.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivCaloriesTrend).getVisibility());

		AutoCompleteTextView bar = (AutoCompleteTextView) a.findViewById(R.id.atvQuickbar);
		// A tap on the quick bar hides the camera button while the user types.
		tap(bar, 5, 5);
		assertEquals(View.GONE, a.findViewById(R.id.btnCamera).getVisibility());
		ListView list = typeAndWaitForDropDown(bar, "Tapioca");
		assertEquals(1, list.getCount());
		View row = list.getChildAt(0);
		assertEquals("Add a new item", text(row, R.id.itemName));
		// Clicking the single row opens a dialog pre-filled with the typed text. Its OK button
		// then sends the event read back from the log below.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etNewItem);
		assertEquals("Tapioca", name.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only the last MixpanelAPI line is checked, because earlier lines from this run share the
		// tag.
		assertEquals("track Submitted New Item {\"name\":\"Tapioca\"}",
				ShadowLog.getLogsForTag("MixpanelAPI").get(ShadowLog.getLogsForTag("MixpanelAPI").size() - 1).msg);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", bar.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btnCamera).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ivQuickbarIcon).getVisibility());
	}

	/**
	 * With its only day at the 800 cal cut-off left out, neither period has a day. The averages
	 * therefore read "-" and both trend arrows are hidden.
	 */
	@Test public void averagesLeaveOutLowDaysAndTodayAndShowNoTrendWithoutBothPeriodsOrAChange() {
		eat(1, 800, 70, 1, 1);         // a day at the 800 cal cut-off is left out
		MainSlidingActivity a = launchHome();
		View home = a.findViewById(R.id.llHomeScreen);
		assertEquals("-", text(home, R.id.tvCaloriesAverage));
		assertEquals("-", text(home, R.id.tvFatsAverage));
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ivCaloriesTrend).getVisibility());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.ivFatsTrend).getVisibility());

		Context c = RuntimeEnvironment.getApplication();
		eat(1, 1000, 20, 1, 1);        // yesterday now 1800 cal, 90 g
		eat(0, 9000, 900, 1, 1);       // today is no complete day: never counted
		// The launch already stored today's averages, as 0 with no day counted. This call leaves
		// them alone, and only after requestRecompute does the next call redo the work.
		AppDataHelper.recomputeAverages(c);
		assertEquals(0, prefs.getInt("calories_daily_average", -1));   // computed once a day
		AppDataHelper.requestRecompute(c);
		AppDataHelper.recomputeAverages(c);
		// Yesterday now totals 800 + 1000 = 1800 cal and 70 + 20 = 90 g. That is above the
		// cut-off, and it is the only day counted.
		assertEquals(1800, prefs.getInt("calories_daily_average", -1));
		assertEquals(90, prefs.getInt("fats_daily_average", -1));
		assertEquals("NO_TRENDS", prefs.getString("KEY_TREND_CALORIE", null));   // no earlier period

		eat(2, 1800, 90, 1, 1);        // in both periods, which are now equal
		AppDataHelper.requestRecompute(c);
		AppDataHelper.recomputeAverages(c);
		// The last period averages days 1 and 2, (1800 + 1800) / 2 = 1800, and the earlier period
		// holds only day 2, also at 1800. With no change, both trends stay NO_TRENDS.
		assertEquals(1800, prefs.getInt("calories_daily_average", -1));
		assertEquals(1800, prefs.getInt("prev_calorie_daily_average", -1));
		assertEquals("NO_TRENDS", prefs.getString("KEY_TREND_CALORIE", null));
		assertEquals("NO_TRENDS", prefs.getString("KEY_TREND_FAT", null));
	}
}
