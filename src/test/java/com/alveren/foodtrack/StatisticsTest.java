/*
 * Checks StatisticsActivity's calorie and fat pages against entries in FoodTrackDatabase and the
 * goals stored in setUp, 2000 calories and 60 fat g. log inserts one entry whose day total counts
 * twice, and start opens the screen for a meal of 300 cal and 12.5 fat g on a given date string,
 * then advances the main looper 2000 ms. page reaches each page's view through the pager's
 * FragmentListAdapter, and barShare divides the filled bar's width by the whole bar's width.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.FragmentListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
	private Context app;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit()
				.putInt("calories_goal", 2000).putInt("fats_goal", 60).commit();
	}

	private void log(Date day, double calories, double fats) {
		// 2 portions of 100 g: the day total counts calories and fats twice
		FoodTrackDatabase.getInstance(app).insertFoodInfo(new FoodInfo("", day, "Pasta", 100, 200, "g",
				calories, fats, "s", false, new Date(), "u" + day.getTime() + calories, SyncStatus.NEVER_SYNCED));
	}

	/** Starts the screen as FoodTagActivity's Next does, with the meal's totals and date. */
	private StatisticsActivity start(String date) {
		Intent intent = new Intent(app, StatisticsActivity.class).putExtra("total_calories", 300d)
				.putExtra("total_fats", 12.5d).putExtra("source", "list").putExtra("FoodTagDate", date);
		// The host's part: a user's taps keep the window in touch mode, which the host's windows lack.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
		StatisticsActivity stats = Robolectric.buildActivity(StatisticsActivity.class, intent).setup().get();
		// Advancing the clock 2000 ms runs delayed work posted during start-up before any view is
		// read.
		idle(2000);
		return stats;
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private static View page(StatisticsActivity stats, int index) {
		ViewPager pager = (ViewPager) stats.findViewById(R.id.pager);
		return ((FragmentListAdapter) pager.getAdapter()).getItem(index).getView();
	}

	private static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Share of the day bar's width that today's total fills. */
	private static double barShare(View page) {
		return page.findViewById(R.id.tvDayAmountBar).getWidth() / (double) page.findViewById(R.id.llDayTotalBar).getWidth();
	}

	@Test public void mealOnAJournalDayThenDone() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, -3);
		day.set(Calendar.HOUR_OF_DAY, 12);
		day.set(Calendar.MINUTE, 0);
		log(day.getTime(), 250, 10);
		log(new Date(), 400, 15);
		// The date is given in the format the screen parses, for noon three days ago, so today's
		// entry falls on another day and only the 250 cal entry counts.
		StatisticsActivity stats = start(new SimpleDateFormat("dd-MM-yyyy kk:mm:ss", Locale.US).format(day.getTime()));
		ViewPager pager = (ViewPager) stats.findViewById(R.id.pager);

		View calories = page(stats, 0);
		assertEquals("This meal: 300 cal", text(calories, R.id.tvConsumedToday));
		// 2000 - 250 * 2 - 300 = 1200 remain, and the bar holds (500 + 300) / 2000 = 0.4.
		assertEquals("Remaining today: 1200 cal", text(calories, R.id.tvRemainingToday));
		assertEquals(0.4, barShare(calories), 0.01);
		// The first page has no left button.
		assertEquals(View.GONE, calories.findViewById(R.id.llBtnStatsLeft).getVisibility());

		View fats = page(stats, 1);
		// 60 - 10 * 2 - 12.5 = 27.5, shown as 27.
		assertEquals("Remaining today: 27 fat g", text(fats, R.id.tvRemainingToday));
		// The fat page's meal line stays empty until the pager moves to it.
		assertEquals("", text(fats, R.id.tvConsumedToday));
		calories.findViewById(R.id.llBtnStatsRight).performClick();
		idle(2500);
		assertEquals(1, pager.getCurrentItem());
		// After the move, 12.5 is shown as 12, and the bar holds (20 + 12.5) / 60.
		assertEquals("This meal: 12 fat g", text(fats, R.id.tvConsumedToday));
		assertEquals(32.5 / 60, barShare(fats), 0.01);
		fats.findViewById(R.id.llBtnStatsLeft).performClick();
		idle(500);
		assertEquals(0, pager.getCurrentItem());

		View done = stats.findViewById(R.id.btnDone);
		done.performClick();
		assertTrue(stats.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(stats).getResultCode());
		// After Done finishes the screen, the button no longer takes taps.
		assertFalse(done.isClickable());
	}

	/** An unparsable date counts today's entries; over the goal nothing remains and the bar is full; Back cancels. */
	@Test public void unparsableDateOverGoalThenBack() {
		log(new Date(), 900, 25);
		// "today" does not parse, so today's entries are counted: 900 * 2 + 300 = 2100 exceeds
		// 2000, leaving 0 and a full bar, and 25 * 2 + 12.5 = 62.5 exceeds 60, leaving 0 fat g.
		StatisticsActivity stats = start("today");

		View calories = page(stats, 0);
		assertEquals("Remaining today: 0 cal", text(calories, R.id.tvRemainingToday));
		assertEquals(1.0, barShare(calories), 0.01);
		assertEquals("Remaining today: 0 fat g", text(page(stats, 1), R.id.tvRemainingToday));

		stats.findViewById(R.id.btnBack).performClick();
		assertTrue(stats.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(stats).getResultCode());
	}
}
