/*
 * Robolectric tests of the weekly report. setUp gives a returning user goals of 2000 kcal and 65 g
 * fat and a tip already seen today, and entry() seeds food rows at noon on days relative to today.
 * Tests open the report from the slide menu or through a notification from home. They then read
 * what it shows: chart labels captured by a Canvas that records drawText, the visible fatty-food
 * rows, the averages, and week dates written in DAY's pattern. Arrow clicks page between weeks,
 * and the last test runs FoodGroupStats directly over a seeded week to check the shares behind the
 * chart.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FoodGroupStats;
import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.NotificationType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The weekly report by food group, its fatty items, averages and paging. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyReportTest {
	/**
	 * The same "MMM. d" pattern in US English as the week dates on screen, so formatted days can
	 * be compared with tvWeekDates.
	 */
	private static final SimpleDateFormat DAY = new SimpleDateFormat("MMM. d", Locale.US);
	private Context app;
	private SharedPreferences prefs;
	private FoodTrackDatabase db;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		// A returning user who has seen today's tip, with goals.
		prefs.edit().putString("gender", "Male").putLong("last_tip_shown_at", System.currentTimeMillis())
				.putInt("calories_goal", 2000).putInt("fats_goal", 65).commit();
		db = FoodTrackDatabase.getInstance(app);
	}

	private static Date day(int daysFromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, daysFromToday);
		// Noon keeps each entry inside its calendar day whatever the current hour.
		c.set(Calendar.HOUR_OF_DAY, 12);
		return c.getTime();
	}

	/** portion in grams of a food whose values are per 100 g. */
	private void entry(int daysFromToday, String name, double portion, double calories, double fats) {
		Date date = day(daysFromToday);
		// Values are per 100 g, so a 200 g portion of a 500 kcal food counts 1000 kcal. The name
		// is reused as the ninth argument and as the unique id.
		db.insertFoodInfo(new FoodInfo("ben", date, name, 100, portion, "g", calories, fats, name, false, date,
				name, SyncStatus.NEVER_SYNCED));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The labels that the food group chart draws, top to bottom. */
	private static List<String> chartLabels(View chart) {
		final List<String> labels = new ArrayList<>();
		// The bitmap matches the chart's laid-out size, and createBitmap throws if either
		// dimension is zero, so the chart must already be laid out. Only the text calls are
		// recorded, in the order the chart draws them.
		chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override public void drawText(String text, float x, float y, Paint paint) {
				labels.add(text);
			}
		});
		return labels;
	}

	/** The visible rows of fatty foods as "food > alternative". */
	private static List<String> fattyRows(View screen) {
		List<String> rows = new ArrayList<>();
		LinearLayout list = (LinearLayout) screen.findViewById(R.id.llItemReplacements);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A row counts only if both it and the whole fatty-items section are visible, so a
			// hidden section gives an empty list even when old rows remain.
			if (row.getVisibility() == View.VISIBLE && screen.findViewById(R.id.llTopFatItems).getVisibility() == View.VISIBLE) {
				rows.add(text(row, R.id.tvHighFatItem) + " > " + text(row, R.id.tvHighFatReplacement));
			}
		}
		return rows;
	}

	private static String lastEvent() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MixpanelAPI");
		// The newest MixpanelAPI log message; this fails if none was logged.
		return logs.get(logs.size() - 1).msg;
	}

	/** From home, opens the newest notification; returns the screen it leads to. */
	private static View openNewestNotificationFromHome(Activity activity) {
		// Going home first puts the notifications button on screen.
		activity.findViewById(R.id.llSliderHome).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.llNotifications).performClick();
		ListView notifications = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvNotifications);
		// Row 0 is the newest notification.
		shadowOf(notifications).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.main_content_frame);
	}

	@Test public void reportShowsGroupsFattyFoodsAveragesAndPages() throws Exception {
		// Today's calories are 1000 + 400 + 180 + 120 + 100 = 1800, and today's fats are 80 + 20 +
		// 10.5 + 0 + 0.6 = 111.1 g.
		entry(0, "Bacon", 200, 500, 40);
		entry(0, "Croissant", 100, 400, 20);
		entry(0, "Whole milk", 300, 60, 3.5);
		entry(0, "Cola", 300, 40, 0);
		entry(0, "Apple", 200, 50, 0.3);
		// Ten days back, outside this week; it shows up when paging two weeks back.
		entry(-10, "Bacon", 100, 500, 40);

		Activity activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		activity.findViewById(R.id.llSliderWeeklyReports).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View screen = activity.findViewById(R.id.main_content_frame);
		// Opened from the menu, the event has no properties.
		assertEquals("track Weekly Report Shown null", lastEvent());

		// The first report ends six days from now, and that date is stored.
		Calendar end = Calendar.getInstance();
		end.setTimeInMillis(prefs.getLong("date_lastest_weekly_report", -1));
		assertEquals(DAY.format(day(6)), DAY.format(end.getTime()));
		assertEquals(DAY.format(day(0)) + " - " + DAY.format(day(6)), text(screen, R.id.tvWeekDates));
		assertEquals(app.getString(R.string.report_incomplete_week), text(screen, R.id.tvIncompleteWeek));
		// Counted groups: dairy 3, proteins 2, grains 1, fruits 2 portions; the cola is left out.
		assertEquals("[15% Dairy 38%, 20% Proteins 25%, 30% Grains 13%, 15% Fruits 25%, 20% Vegetables 0%]",
				chartLabels(screen.findViewById(R.id.vFoodGroupBreakdown)).toString());
		assertEquals("[Bacon > Turkey breast, Croissant > Whole wheat toast, Whole milk > Skim milk]",
				fattyRows(screen).toString());
		// The 1800 kcal and 111.1 g fat worked out above, shown rounded.
		assertEquals("1800", text(screen, R.id.tvCaloriesAverage));
		assertEquals("111", text(screen, R.id.tvFatsAverage));
		assertEquals("out of 2000 cal", text(screen, R.id.tvOutOfCals));
		assertEquals("out of 65 fat g", text(screen, R.id.tvOutOfFats));

		// The week before is empty; its week is over, so the right arrow comes back, but no further.
		screen.findViewById(R.id.llBtnReportLeft).performClick();
		assertEquals(DAY.format(day(-7)) + " - " + DAY.format(day(-1)), text(screen, R.id.tvWeekDates));
		assertEquals(app.getString(R.string.report_no_data), text(screen, R.id.tvIncompleteWeek));
		// An empty week shows a dash instead of an average.
		assertEquals("-", text(screen, R.id.tvCaloriesAverage));
		assertEquals("[]", fattyRows(screen).toString());
		assertEquals("[15% Dairy 0%, 20% Proteins 0%, 30% Grains 0%, 15% Fruits 0%, 20% Vegetables 0%]",
				chartLabels(screen.findViewById(R.id.vFoodGroupBreakdown)).toString());
		screen.findViewById(R.id.llBtnReportRight).performClick();
		assertEquals(DAY.format(day(0)) + " - " + DAY.format(day(6)), text(screen, R.id.tvWeekDates));
		screen.findViewById(R.id.llBtnReportRight).performClick();
		// The current week is the newest, so a further click only shows a toast and leaves the
		// dates as they are.
		assertEquals("No newer report", ShadowToast.getTextOfLatestToast());
		assertEquals(DAY.format(day(0)) + " - " + DAY.format(day(6)), text(screen, R.id.tvWeekDates));
		// Two weeks back one fatty food: the rows of the week with three go.
		screen.findViewById(R.id.llBtnReportLeft).performClick();
		// First the week from day -7 to -1, then the week from -14 to -8, which holds the bacon
		// entered ten days back.
		screen.findViewById(R.id.llBtnReportLeft).performClick();
		assertEquals("[Bacon > Turkey breast]", fattyRows(screen).toString());

		// From home, a report notification opens the report of the week that ends on its date.
		AppDataHelper.createNotification("Weekly Report", null, app, null, day(3), NotificationType.REPORT);
		screen = openNewestNotificationFromHome(activity);
		assertEquals(DAY.format(day(-3)) + " - " + DAY.format(day(3)), text(screen, R.id.tvWeekDates));
		// Opened from a notification, the event carries the week's last day.
		assertEquals("track Weekly Report Shown {\"reportLastDay\":\"" + DAY.format(day(3)) + "\"}", lastEvent());
		assertEquals("[Bacon > Turkey breast, Croissant > Whole wheat toast, Whole milk > Skim milk]",
				fattyRows(screen).toString());
	}

	/** A week is over, and a report due, once the date of its last day has passed. */
	@Test public void finishedWeekAndDueReportCountCalendarDays() throws Exception {
		entry(-2, "Apple", 200, 50, 0.3);
		entry(0, "Apple", 200, 50, 0.3);
		MainSlidingActivity activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		Calendar due = Calendar.getInstance();
		// Due at the very end of today, the date has not yet passed, so no notification is
		// created.
		due.set(Calendar.HOUR_OF_DAY, 23);
		due.set(Calendar.MINUTE, 59);
		due.set(Calendar.SECOND, 59);
		prefs.edit().putLong("date_lastest_weekly_report", due.getTimeInMillis()).commit();
		activity.checkWeeklyReport();
		assertEquals(0, AppDataHelper.getNotifications(app).size());
		// Moved to the end of yesterday, the date has passed and one report is created.
		due.add(Calendar.DATE, -1);
		prefs.edit().putLong("date_lastest_weekly_report", due.getTimeInMillis()).commit();
		activity.checkWeeklyReport();
		assertEquals(1, AppDataHelper.getNotifications(app).size());

		// Home reloads its notifications when it comes back from another screen.
		activity.findViewById(R.id.llSliderWeeklyReports).performClick();
		View screen = openNewestNotificationFromHome(activity);
		// The report week ends on the due day, yesterday, and holds the apple from two days back;
		// because the week is over, the incomplete-week note is hidden.
		assertEquals(DAY.format(day(-7)) + " - " + DAY.format(day(-1)), text(screen, R.id.tvWeekDates));
		assertEquals(View.GONE, screen.findViewById(R.id.tvIncompleteWeek).getVisibility());
		screen.findViewById(R.id.llBtnReportRight).performClick();
		assertEquals(DAY.format(day(0)) + " - " + DAY.format(day(6)), text(screen, R.id.tvWeekDates));
		// Today's week is still running, so the note shows.
		assertEquals(app.getString(R.string.report_incomplete_week), text(screen, R.id.tvIncompleteWeek));
		screen.findViewById(R.id.llBtnReportRight).performClick();
		assertEquals("No newer report", ShadowToast.getTextOfLatestToast());
	}

	/** Percentages are shares of the counted groups; unclassified, beverage and condiments are left out of the total. */
	@Test public void percentagesLeaveOutUnclassifiedBeverageAndCondiments() throws Exception {
		// A metadata row with empty food_group_tags, written straight into the table, makes
		// Protein bar unclassified.
		ContentValues unclassified = new ContentValues();
		unclassified.put("food_name", "Protein bar");
		unclassified.put("food_group_tags", "");
		db.getWritableDatabase().insert("foodtrack_foodmetadata", null, unclassified);
		// Counted portions in the window: milk 1.5, egg 0.5 and rice 1, for a total of 3.
		entry(-1, "Whole milk", 150, 60, 3.5);
		entry(-2, "Egg", 50, 150, 10);
		entry(-2, "Brown rice", 100, 110, 1);
		entry(-3, "Cola", 200, 40, 0);
		entry(-3, "Mayonnaise", 100, 700, 75);
		entry(-3, "Protein bar", 300, 400, 15);
		entry(-3, "Mystery stew", 500, 100, 5);
		// Nine days back lies outside the window from day(-6) to day(0), so vegetables stay at 0.
		entry(-9, "Broccoli", 100, 30, 0.3);
		FoodGroupStats stats = new FoodGroupStats(day(-6), day(0));
		stats.generate(app);
		Map percentages = stats.getPercentages();
		// 1.5 / 3 = 50%.
		assertEquals(50.0, (Double) percentages.get(FoodGroup.DAIRY), 1e-9);
		assertEquals(100.0 / 6, (Double) percentages.get(FoodGroup.PROTEINS), 1e-9);
		assertEquals(100.0 / 3, (Double) percentages.get(FoodGroup.GRAINS), 1e-9);
		assertEquals(0.0, (Double) percentages.get(FoodGroup.FRUITS), 1e-9);
		assertEquals(0.0, (Double) percentages.get(FoodGroup.VEGETABLES), 1e-9);
		// Left-out groups are still measured against the counted total: cola 2/3 is about 66.7%,
		// mayonnaise 1/3, and protein bar 3/3 = 100%. Mystery stew appears in none of the asserted
		// shares.
		assertEquals(200.0 / 3, (Double) percentages.get(FoodGroup.BEVERAGE), 1e-9);
		assertEquals(100.0 / 3, (Double) percentages.get(FoodGroup.CONDIMENTS), 1e-9);
		assertEquals(100.0, (Double) percentages.get(FoodGroup.UNCLASSIFIED), 1e-9);
	}
}
