/*
 * Tests, under Robolectric, the journal screen and FoodTrackDatabase.getDaySummaries, which groups
 * a day's entries for it. entry and image insert rows before the activity is built, each dated at
 * noon by day so it lands on its calendar day. A shared uuid joins entries into one food wall row
 * and ties a photo to that row. The first test walks from the week grid to the wall, then paging,
 * then the add-item flow. Its steps depend on their order, since each step changes the selected
 * day or week. The second test queries the database directly.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.database.FoodGroup;
import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.ImageInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The journal's week grid, food wall, paging and adding an item for a day. */
@RunWith(RobolectricTestRunner.class)
public class JournalTest {
	private Context app;
	private FoodTrackDatabase db;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// A returning user who has seen today's tip.
		app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit().putString("gender", "Female")
				.putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
		db = FoodTrackDatabase.getInstance(app);
	}

	/** Noon, daysAgo days before today, plus minutes. */
	private static Date day(int daysAgo, int minutes) {
		Calendar c = Calendar.getInstance();
		// The hour is set after the day is shifted, so the result is local noon whatever the
		// current time. Adding up to a few hours of minutes then stays on the same calendar day.
		c.add(Calendar.DATE, -daysAgo);
		c.set(Calendar.HOUR_OF_DAY, 12);
		c.set(Calendar.MINUTE, minutes);
		c.set(Calendar.SECOND, 0);
		return c.getTime();
	}

	private void entry(Date date, String name, double portion, double calories, double fats, String uuid) {
		// Every entry uses a base of 100, so the wall shows calories and fats scaled by portion /
		// 100. The uuid argument is the group key that the wall and getDaySummaries gather by.
		db.insertFoodInfo(new FoodInfo("anna", date, name, 100, portion, "g", calories, fats, uuid, false, date,
				uuid + name, SyncStatus.NEVER_SYNCED));
	}

	private void image(Date date, String uuid) throws Exception {
		// Writes a real 40 × 30 PNG to the app's files directory, so the wall has a decodable
		// thumbnail. It then records the image under the given uuid, which is how a photo joins
		// that uuid's group.
		File file = new File(app.getFilesDir(), uuid + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		db.insertFoodImage(new ImageInfo("anna", date, file.getPath(), null, uuid, 0, date));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static boolean checked(GridView grid, int position) {
		ImageView icon = (ImageView) grid.getChildAt(position).findViewById(R.id.ivCalendarIcon);
		// The icon is compared to check_on through drawable constant states, because getDrawable
		// returns a separate Drawable instance. Drawable does not override equals, so comparing
		// the drawables themselves would fail.
		return icon.getDrawable().getConstantState()
				.equals(grid.getContext().getResources().getDrawable(R.drawable.check_on).getConstantState());
	}

	private static ImageView icon(View row) {
		return (ImageView) row.findViewById(R.id.imgIcon);
	}

	/** Each row of the food wall as "names | nutrients | thumbnail shown". */
	private static List<String> wall(ListView list) {
		List<String> rows = new ArrayList<>();
		// Each row is built with getView and no convert view, so rows that are off screen are
		// counted too. The last adapter position is skipped because it holds the add-item row
		// rather than a food group.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.foodtags) + " | " + text(row, R.id.nutrients) + " | "
					+ (icon(row).getVisibility() == View.VISIBLE && icon(row).getDrawable() != null));
		}
		return rows;
	}

	@Test public void journalShowsTheWeekTheFoodWallAndPages() throws Exception {
		entry(day(0, 0), "Toast", 150, 200, 10, "breakfast");
		entry(day(0, 1), "Butter", 20, 700, 80, "breakfast");
		image(day(0, 0), "breakfast");
		entry(day(0, 30), "Apple", 100, 50, 0.3, "snack");
		entry(day(2, 0), "Soup", 300, 40, 2, "lunch");

		// The journal opens on the current week with today selected.
		Activity activity = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		activity.findViewById(R.id.llSliderJournal).performClick();
		idle();
		View screen = activity.findViewById(R.id.main_content_frame);
		GridView grid = (GridView) screen.findViewById(R.id.gridDates);
		ListView wall = (ListView) screen.findViewById(R.id.lvFoodwall);
		SimpleDateFormat range = new SimpleDateFormat("MMM. d", Locale.US);
		assertEquals(range.format(day(6, 0)) + " - " + range.format(day(0, 0)), text(screen, R.id.tvWeekDates));

		// The grid marks today and two days ago; the pointer is on today.
		assertEquals(7, grid.getChildCount());
		for (int i = 0; i < 7; i++) {
			// Grid positions 0 to 6 run from six days ago to today. Today is therefore position 6,
			// and two days ago is position 4.
			assertEquals("day " + i, i == 6 || i == 4, checked(grid, i));
			assertEquals(i == 6, grid.getChildAt(i).findViewById(R.id.ivCalendarPointer).isSelected());
		}
		// Today's wall: one row per group, oldest first, with summed nutrients and the photo.
		assertEquals(new SimpleDateFormat("E. MMMM d, yyyy", Locale.US).format(day(0, 0)), text(screen, R.id.tvFoodwallDate));
		List<String> rows = wall(wall);
		// Toast at 150 g gives 200 × 1.5 = 300 cal and 15 g, and Butter at 20 g gives 140 cal and
		// 16 g, for a group total of 440 cal and 31.0 g. Adding Apple makes the day 490 cal and
		// 31.3 g.
		assertEquals("Toast, Butter | 440 cal, 31.0 fat g | true", rows.get(0));
		assertEquals("Apple | 50 cal, 0.3 fat g | false", rows.get(1));
		assertEquals(2, rows.size());
		assertEquals("Total: 490 cal, 31.3 fat g", text(screen, R.id.tvFoodwallNutrients));

		// A tap on two days ago shows that day.
		grid.performItemClick(grid.getChildAt(4), 4, 0);
		idle();
		assertTrue(grid.getChildAt(4).findViewById(R.id.ivCalendarPointer).isSelected());
		assertFalse(grid.getChildAt(6).findViewById(R.id.ivCalendarPointer).isSelected());
		// Soup at 300 g on a base of 100 gives 40 × 3 = 120 cal and 2 × 3 = 6.0 fat g.
		assertEquals("[Soup | 120 cal, 6.0 fat g | false]", wall(wall).toString());

		// Paging: back a week shows the previous week, empty; forward stops at today.
		screen.findViewById(R.id.llBtnJournalLeft).performClick();
		idle();
		assertEquals(range.format(day(13, 0)) + " - " + range.format(day(7, 0)), text(screen, R.id.tvWeekDates));
		for (int i = 0; i < 7; i++) {
			assertFalse(checked(grid, i));
		}
		assertEquals(0, wall(wall).size());
		// A day with no entries hides its totals line.
		assertEquals(View.GONE, screen.findViewById(R.id.tvFoodwallNutrients).getVisibility());
		screen.findViewById(R.id.llBtnJournalRight).performClick();
		screen.findViewById(R.id.llBtnJournalRight).performClick();
		idle();
		assertEquals(range.format(day(6, 0)) + " - " + range.format(day(0, 0)), text(screen, R.id.tvWeekDates));

		// The add-item row opens the tagging list for the selected day; an OK result refreshes the grid.
		grid.performItemClick(grid.getChildAt(3), 3, 0);
		idle();
		// The add-item button is found on the wall. The request carries the selected day, three
		// days ago, at noon in "dd-MM-yyyy HH:mm:ss" form.
		wall.findViewById(R.id.btnAddItem).performClick();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ListTagActivity.class.getName(), request.intent.getComponent().getClassName());
		assertEquals(new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(day(3, 0)) + " 12:00:00",
				request.intent.getStringExtra("FoodTagDate"));
		// The row is stored before the result is delivered, so the refresh that RESULT_OK triggers
		// finds an entry on day 3.
		entry(day(3, 0), "Rice", 100, 130, 0.3, "dinner");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
		idle();
		assertTrue(checked(grid, 3));
		assertTrue(app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).getBoolean("KEY_FORCE_COMPUTE", false));
		// After a sync the day's wall and totals are read again.
		ShadowSyncContentResolver.notifyObservers(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		idle();
		// Rice has a portion equal to its base, so its values pass through unscaled.
		assertEquals("[Rice | 130 cal, 0.3 fat g | false]", wall(wall).toString());
		assertEquals("Total: 130 cal, 0.3 fat g", text(screen, R.id.tvFoodwallNutrients));
	}

	/** The food wall's rows: a day's entries grouped by uuid, with the group's photo, newest group first. */
	@Test public void daySummariesGroupEntriesByUuid() throws Exception {
		// Day 1 holds group a (Toast and Jam around noon) and group b (Tea at 13:00). Egg shares
		// uuid a but is dated today, so it stays out of day 1. Image c has no entries, so it forms
		// no group.
		entry(day(1, 0), "Toast", 100, 250, 3, "a");
		entry(day(1, 5), "Jam", 20, 250, 0, "a");
		entry(day(1, 60), "Tea", 200, 1, 0, "b");
		entry(day(0, 0), "Egg", 50, 150, 10, "a");
		image(day(1, 0), "b");
		image(day(1, 0), "c");
		// Querying with 23:00 on day 1 shows the lookup covers the whole calendar day of the given
		// time, not that moment alone.
		Calendar lateEvening = Calendar.getInstance();
		lateEvening.setTime(day(1, 0));
		lateEvening.set(Calendar.HOUR_OF_DAY, 23);
		FoodGroup[] groups = db.getDaySummaries(lateEvening.getTime());
		assertEquals(2, groups.length);
		// Group b at 13:00 comes before group a at 12:00, while the entries inside a group keep
		// their time order.
		assertEquals("Tea", groups[0].getFoodInfos().get(0).getFoodName());
		assertEquals(1, groups[0].getFoodInfos().size());
		assertEquals("b", groups[0].getImage().getUuid());
		assertEquals(2, groups[1].getFoodInfos().size());
		assertEquals("Toast", groups[1].getFoodInfos().get(0).getFoodName());
		assertEquals("Jam", groups[1].getFoodInfos().get(1).getFoodName());
		assertNull(groups[1].getImage());
	}
}
