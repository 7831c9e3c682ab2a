/*
 * Robolectric tests of the daily tip dialog, the notifications dialog, the list of previous tips
 * and the weekly report due date. Each test sets last_tip_shown_at before start(). A time today
 * means no tip dialog, while a day earlier means the next tip, numbered tip_counter + 1, is shown.
 * start() builds MainSlidingActivity and idles the main looper past the dialog's delayed work,
 * after which the tests click views and read notifications through AppDataHelper.
 * checkWeeklyReport is called directly to step the date stored in date_lastest_weekly_report.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.DailyTip;
import com.alveren.foodtrack.database.FoodListItem;
import com.alveren.foodtrack.database.NotificationType;
import com.alveren.foodtrack.screens.DailyTipsFragment;
import com.alveren.foodtrack.screens.HomeFragment;
import com.alveren.foodtrack.screens.WeeklyReportFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TipsNotificationsTest {
	/**
	 * One day in milliseconds, 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;
	private Context app;
	private SharedPreferences prefs;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		prefs.edit().putString("gender", "Male").commit();
	}

	/** Starts the app; the tip dialog's follow-up work runs 50 ms after it shows. */
	private MainSlidingActivity start() {
		MainSlidingActivity a = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// 100 ms covers the 50 ms delay with room to spare.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return a;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static ListView openNotifications(MainSlidingActivity a) {
		// Opening the dialog marks the notifications button selected; the list is taken from the
		// dialog just shown.
		a.findViewById(R.id.llNotifications).performClick();
		assertTrue(a.findViewById(R.id.llNotifications).isSelected());
		return ShadowDialog.getLatestDialog().findViewById(R.id.lvNotifications);
	}

	@Test public void laterDayShowsTipThenReportNotificationOpensReport() {
		// A report date three days past, so the start creates a report notification dated on it.
		long due = System.currentTimeMillis() - 3 * DAY;
		// A counter of 2 and a tip a day ago make the start show tip #3.
		prefs.edit().putLong("last_tip_shown_at", System.currentTimeMillis() - DAY).putInt("tip_counter", 2)
				.putLong("date_lastest_weekly_report", due).commit();
		// An older, unread report dated a week before the due one.
		AppDataHelper.createNotification("Weekly Report", null, app, null, new Date(due - 7 * DAY), NotificationType.REPORT);
		MainSlidingActivity a = start();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("Daily Tip #3", text(tip.getWindow().getDecorView(), R.id.tvTipTitle));
		assertEquals("Choose whole grain bread instead of white bread.", text(tip.getWindow().getDecorView(), R.id.tvTipText));
		tip.findViewById(R.id.rlSplashDialog).performClick();
		assertFalse(tip.isShowing());
		// Unread: the two reports (the tip is recorded as read).
		assertEquals("2", text(a.getWindow().getDecorView(), R.id.tvNotifications));

		ListView list = openNotifications(a);
		ListAdapter rows = list.getAdapter();
		// The tip row plus the two reports.
		assertEquals(3, rows.getCount());
		assertEquals("Daily Tip #3", ((FoodListItem) rows.getItem(0)).text);
		Typeface regular = com.github.browep.customfonts.FontCache.getTypeface(app, app.getString(R.string.font_regular));
		// Read rows use the regular font and unread rows another: row 0 is the tip, and row 1 is
		// an unread report.
		assertSame(regular, ((TextView) rows.getView(0, null, list).findViewById(R.id.tvNotificationText)).getTypeface());
		assertNotSame(regular, ((TextView) rows.getView(1, null, list).findViewById(R.id.tvNotificationText)).getTypeface());
		// Row 1 is the report created for the due date, so the week shown below ends on that date.
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(a.contentFragment instanceof WeeklyReportFragment);
		assertEquals("Weekly Report", text(a.getWindow().getDecorView(), R.id.tvTitle));
		String end = new SimpleDateFormat("MMM. d", Locale.US).format(new Date(due));
		assertTrue(text(a.getWindow().getDecorView(), R.id.tvWeekDates).endsWith(" - " + end));

		a.onBackPressed();
		assertTrue(a.contentFragment instanceof HomeFragment);
		// Opening the report marked it read, leaving only the older report unread, as its null
		// readDate confirms.
		assertEquals("1", text(a.getWindow().getDecorView(), R.id.tvNotifications));
		assertNull(((FoodListItem) AppDataHelper.getNotifications(app).get(2)).readDate);
	}

	@Test public void notificationsDialogEmptyOutsideTapAndTipRow() {
		prefs.edit().putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
		MainSlidingActivity a = start();
		// With no unread notifications, the badge is hidden.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.tvNotifications).getVisibility());
		openNotifications(a);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvNoNotifications).getVisibility());
		// A tap on the dialog's outer layout closes the dialog and clears the button's selected
		// state.
		dialog.findViewById(R.id.llNotificationsDialog).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(a.findViewById(R.id.llNotifications).isSelected());
		// Finishing and starting again runs the tip check once more with the new preference.
		a.finish();

		// A first tip on a later day; its row leads to the daily tips screen.
		prefs.edit().putLong("last_tip_shown_at", System.currentTimeMillis() - DAY).commit();
		a = start();
		// No tip_counter is stored, so the first tip shown is #1.
		assertEquals("Daily Tip #1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tvTipTitle));
		ListView list = openNotifications(a);
		// The empty-list message hides once a row exists.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.tvNoNotifications).getVisibility());
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.contentFragment instanceof DailyTipsFragment);
		assertEquals("Daily Tips", text(a.getWindow().getDecorView(), R.id.tvTitle));
		ListAdapter tips = ((ListView) a.findViewById(R.id.lvDailyTips)).getAdapter();
		// Only one tip has been shown, so the tips screen lists one.
		assertEquals(1, tips.getCount());
		assertEquals("Drink a glass of water before each meal.", ((DailyTip) tips.getItem(0)).label);
	}

	private static String tips(Context app) {
		List<String> out = new ArrayList<>();
		for (Object tip : AppDataHelper.getPreviousTips(app)) {
			// The index and first five characters keep the expected strings short; a label shorter
			// than five characters would throw here.
			out.add(((DailyTip) tip).index + ":" + ((DailyTip) tip).label.substring(0, 5));
		}
		return out.toString();
	}

	@Test public void previousTipsNewestFirstAcrossTheWrap() {
		prefs.edit().putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
		MainSlidingActivity a = start();
		// Nothing has been shown yet, so the list is empty.
		assertEquals("[]", tips(app));
		prefs.edit().putInt("tip_counter", 3).commit();
		// Newest first, from tip_counter down to 1.
		assertEquals("[3:Choos, 2:Fill , 1:Drink]", tips(app));
		prefs.edit().putInt("tip_counter", 12).commit();
		assertEquals("[12:Take , 11:Use a, 10:Have , 9:Plan , 8:Check, 7:Swap , 6:Grill, 5:Keep , 4:Eat s, 3:Choos, "
				+ "2:Fill , 1:Drink]", tips(app));
		// 14 shown of 12: tips 2 and 1 were shown again as #14 and #13; each tip is listed once.
		prefs.edit().putInt("tip_counter", 14).commit();
		// With 12 tips, number n shows tip ((n - 1) mod 12) + 1. So #14 is tip 2 and #13 is tip 1,
		// their older numbers 2 and 1 drop out, and #3 is the oldest left.
		String expected = "[14:Fill , 13:Drink, 12:Take , 11:Use a, 10:Have , 9:Plan , 8:Check, 7:Swap , 6:Grill, "
				+ "5:Keep , 4:Eat s, 3:Choos]";
		assertEquals(expected, tips(app));
		// The screen from the menu lists the same.
		a.findViewById(R.id.btnHomeIcon).performClick();
		a.findViewById(R.id.llSliderDailyTips).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListAdapter shown = ((ListView) a.findViewById(R.id.lvDailyTips)).getAdapter();
		// Twelve rows with #14 as the newest, matching getPreviousTips.
		assertEquals(12, shown.getCount());
		assertEquals("Daily Tip #14", text(shown.getView(0, null, null), R.id.tvTipTitle));
		assertEquals("Fill half of your plate with vegetables.", text(shown.getView(0, null, null), R.id.tvTipText));
	}

	@Test public void weeklyReportDueDateRule() {
		prefs.edit().putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
		MainSlidingActivity a = start();
		// Nothing stored: the first report is due in six days, nothing is notified.
		Calendar six = Calendar.getInstance();
		// Taken before the six days are added; used below as today's due date.
		long before = six.getTimeInMillis();
		six.add(Calendar.DATE, 6);
		a.checkWeeklyReport();
		// checkWeeklyReport reads the clock itself, hence the one-second tolerance.
		assertEquals(six.getTimeInMillis(), prefs.getLong("date_lastest_weekly_report", -1), 1000);
		// Due today: not yet.
		prefs.edit().putLong("date_lastest_weekly_report", before).commit();
		a.checkWeeklyReport();
		assertEquals(before, prefs.getLong("date_lastest_weekly_report", -1));
		assertEquals(0, AppDataHelper.getNotifications(app).size());
		// Passed by 8 days: two weeks ahead; by 7 days: one week ahead (the next date is never before today).
		for (int days : new int[] {8, 7}) {
			// Worked: a date due 8 days ago plus 7 days is yesterday, still before today, so a
			// second week is added, giving today + 6. A date due 7 days ago plus 7 days is today,
			// so one week is enough.
			Calendar due = Calendar.getInstance();
			due.setTimeInMillis(before - days * DAY);
			prefs.edit().putLong("date_lastest_weekly_report", due.getTimeInMillis()).commit();
			a.checkWeeklyReport();
			// The notification is dated at the end of the old due day, 23:59:59.
			due.set(Calendar.HOUR_OF_DAY, 23);
			due.set(Calendar.MINUTE, 59);
			due.set(Calendar.SECOND, 59);
			FoodListItem report = (FoodListItem) AppDataHelper.getNotifications(app).get(0);
			// Compared in seconds so that sub-second parts do not matter. get(0) is the report
			// this pass created, and a null readDate means unread.
			assertEquals(Arrays.asList("Weekly Report", NotificationType.REPORT, null, due.getTimeInMillis() / 1000),
					Arrays.asList(report.text, report.type, report.readDate, report.date.getTime() / 1000));
			// The stored next date is that end-of-day time moved on by 7 or 14 days, and it is
			// compared exactly.
			due.add(Calendar.DATE, days == 7 ? 7 : 14);
			assertEquals(due.getTimeInMillis(), prefs.getLong("date_lastest_weekly_report", -1));
		}
		// One report per pass; the due-today case added none.
		assertEquals(2, AppDataHelper.getNotifications(app).size());
	}
}
