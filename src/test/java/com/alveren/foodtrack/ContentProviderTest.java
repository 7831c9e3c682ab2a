/*
 * Exercises FoodTrackContentProvider and the helpers above it through the application's
 * ContentResolver, after each test resets the app. It covers inserting and reading food entries,
 * updates and deletes by item and by collection URI, notifications, tips and food metadata. It
 * also checks which URIs refuse operations, that food search opens the database by itself, and
 * that a hand-built version 9 database is upgraded to 12 with its entries kept. count and first
 * each open a cursor, read one value and close it, so no cursor stays open between assertions.
 */
package com.alveren.foodtrack;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodListItem;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.NotificationType;
import com.alveren.foodtrack.provider.FoodTrackContentProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.*;

/** The content provider over the app's tables, and the upgrade of an old database. */
@RunWith(RobolectricTestRunner.class)
public class ContentProviderTest {

	private Application app;
	private ContentResolver cr;

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		cr = app.getContentResolver();
	}

	/**
	 * The varargs become the selection arguments; passing none gives an empty array.
	 */
	private int count(Uri uri, String selection, String... args) {
		Cursor c = cr.query(uri, null, selection, args, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String first(Uri uri, String column) {
		Cursor c = cr.query(uri, null, "", null, null);
		// The first row's column is read as text, so numeric columns compare as strings such as
		// "200"; an empty result fails the assertion.
		assertTrue(c.moveToFirst());
		String value = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		return value;
	}

	private static FoodInfo entry(String name, String uuid) {
		// Every entry is dated now and never synced, and passes its uuid in two positions.
		return new FoodInfo("anna", new Date(), name, 100, 150, "g", 250, 10, uuid, false, null, uuid, SyncStatus.NEVER_SYNCED);
	}

	@Test public void entriesNotificationsTipsAndMetadataThroughTheResolver() {
		Uri inserted = cr.insert(FoodTrackContentProvider.foodInfoUri, entry("Oatmeal", "u-1").toContentValues(true));
		cr.insert(FoodTrackContentProvider.foodInfoUri, entry("Apple", "u-2").toContentValues(true));
		// The item URI is rebuilt from the id parsed out of the returned URI, giving the form used
		// for single-row reads, updates and deletes.
		Uri oatmeal = ContentUris.withAppendedId(FoodTrackContentProvider.foodInfoUri, ContentUris.parseId(inserted));
		// The collection URI reports the dir MIME type, and an item URI the item type.
		assertEquals("vnd.android.cursor.dir/foodtrackfoodinfo", cr.getType(FoodTrackContentProvider.foodInfoUri));
		assertEquals("vnd.android.cursor.item/foodtrackfoodinfo", cr.getType(oatmeal));
		Cursor c = cr.query(FoodTrackContentProvider.foodInfoUri, null, null, null, null);
		List<FoodInfo> infos = FoodTrackDatabase.readFoodInfos(c);
		c.close();
		// The test expects rows in insertion order, so index 0 is the first insert.
		assertEquals("Oatmeal", infos.get(0).getFoodName());
		assertEquals(2, infos.size());
		assertEquals("Oatmeal", first(oatmeal, "food_name"));
		// the URI that insert returns names the new row, with or without a further selection
		assertEquals(1, count(inserted, null));
		// An item URI combines its id with any selection, so selecting the other entry's name
		// yields no row.
		assertEquals(0, count(inserted, "food_name = ?", "Apple"));
		// Two entries of 250 cal and 10 g fat per 100 g, 150 g eaten: what the home screen adds up.
		assertArrayEquals(new double[] {750, 30}, AppDataHelper.getDailyTotals(app, new Date()), 0.001);

		ContentValues portion = new ContentValues();
		portion.put("portion_size", 200);
		assertEquals(1, cr.update(oatmeal, portion, null, null));
		// Through an item URI an update touches at most that row, and an added selection that
		// excludes the row updates none.
		assertEquals(0, cr.update(oatmeal, portion, "food_name = ?", new String[] {"Apple"}));
		assertEquals("200", first(oatmeal, "portion_size"));
		portion.put("sync_status", SyncStatus.SYNCED.getValue());
		// The collection URI without a selection updates every row, here both entries.
		assertEquals(2, cr.update(FoodTrackContentProvider.foodInfoUri, portion, null, null));
		assertEquals(0, cr.delete(oatmeal, "food_name = ?", new String[] {"Apple"}));
		assertEquals(1, cr.delete(oatmeal, null, null));
		// Deletes follow the same rules: a mismatched name on the item URI deletes nothing, the
		// bare item URI deletes its row, and the collection URI deletes by unique_id.
		assertEquals(1, cr.delete(FoodTrackContentProvider.foodInfoUri, "unique_id = ?", new String[] {"u-2"}));
		assertEquals(0, count(FoodTrackContentProvider.foodInfoUri, null));

		// Notifications: written, listed, marked read, as the title bar's badge uses them.
		AppDataHelper.createNotification("Weekly Report", null, app, null, new Date(), NotificationType.REPORT);
		// The notifications come back with id filled, which markNotificationRead and the item URI
		// below both need.
		List<FoodListItem> notifications = AppDataHelper.getNotifications(app);
		assertEquals("Weekly Report", notifications.get(0).text);
		assertNull(notifications.get(0).readDate);
		AppDataHelper.markNotificationRead(app, notifications.get(0).id);
		assertNotNull(((FoodListItem) AppDataHelper.getNotifications(app).get(0)).readDate);
		Uri notification = ContentUris.withAppendedId(FoodTrackContentProvider.notificationUri, notifications.get(0).id);
		ContentValues text = new ContentValues();
		text.put("notification_text", "Report ready");
		// Notification rows can be updated by item URI, while deleting on the collection URI is
		// refused in the next test.
		assertEquals(1, cr.update(notification, text, null, null));
		assertEquals("Report ready", first(notification, "notification_text"));

		// Tips and food metadata come from tips.sql and foodmeta.sql at creation.
		assertEquals(12, AppDataHelper.countTips(app, FoodTrackContentProvider.tipUri));
		Uri tip = ContentUris.withAppendedId(FoodTrackContentProvider.tipUri, 2);
		assertEquals("Fill half of your plate with vegetables.", first(tip, "tip"));
		ContentValues read = new ContentValues();
		read.put("date_read", "2024-01-01 10:00:00");
		assertEquals(1, cr.update(tip, read, null, null));
		// Tips can be updated through an item URI or through a selection on the collection URI;
		// after both updates, two rows have date_read set.
		assertEquals(1, cr.update(FoodTrackContentProvider.tipUri, read, "_id = ?", new String[] {"3"}));
		assertEquals(2, count(FoodTrackContentProvider.tipUri, "date_read IS NOT NULL"));
		assertEquals(1, cr.delete(tip, null, null));
		// Deleting one of twelve tips leaves eleven; inserting on the tip URI is allowed and
		// returns a URI.
		assertEquals(11, count(FoodTrackContentProvider.tipUri, null));
		assertNotNull(cr.insert(FoodTrackContentProvider.tipUri, tipValues()));
		assertEquals("Skim milk", first(ContentUris.withAppendedId(FoodTrackContentProvider.foodMetaUri, 1), "food_alternative"));
		// Food metadata is readable by item id and by selection, but insert and update on it are
		// refused below.
		assertEquals(1, count(FoodTrackContentProvider.foodMetaUri, "food_name=?", "Bacon"));
	}

	private static ContentValues tipValues() {
		ContentValues values = new ContentValues();
		values.put("tip", "Walk after dinner.");
		return values;
	}

	@Test public void unsupportedUrisThrow() {
		// Each lambda is one operation the provider must refuse with IllegalArgumentException; any
		// other exception escapes the catch and fails the test.
		Runnable[] calls = {
				() -> cr.insert(FoodTrackContentProvider.reportUri, tipValues()),
				() -> cr.insert(FoodTrackContentProvider.foodMetaUri, tipValues()),
				() -> cr.update(FoodTrackContentProvider.foodMetaUri, tipValues(), null, null),
				() -> cr.delete(FoodTrackContentProvider.notificationUri, null, null),
				() -> cr.getType(FoodTrackContentProvider.reportUri)};
		for (Runnable call : calls) {
			try {
				call.run();
				// Reached only when the call returned normally.
				fail("no IllegalArgumentException");
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test public void foodSearchOpensTheDatabaseItself() {
		// The adapter gets a null cursor and is queried before anything else has opened the
		// database, so the query has to open it itself.
		Cursor found = new FoodSuggestionAdapter(app, null, 2).runQueryOnBackgroundThread("Toast");
		assertEquals(1, found.getCount()); // the "new item" row
		found.close();
	}

	@Test public void version9DatabaseUpgradesTo12AndKeepsItsEntries() {
		// A marker value lets the test see that the upgrade resets the weekly report date.
		app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit().putLong("date_lastest_weekly_report", 12345L).commit();
		// The database directory may not exist in a fresh environment, so it is created before
		// openOrCreateDatabase.
		app.getDatabasePath("FoodTrack.db").getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("FoodTrack.db"), null);
		// The version 9 schema is written by hand with its old columns, such as uuid and
		// portion_label, and food entries have no sync_status or unique_id column.
		old.execSQL("CREATE TABLE foodtrack_fooditem ( _id integer NOT NULL PRIMARY KEY ,food_id integer NOT NULL ,food_name varchar(255) NOT NULL  )");
		old.execSQL("CREATE TABLE foodtrack_nutritionitem ( _id integer NOT NULL PRIMARY KEY ,food_id integer NOT NULL ,portion_unit numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats varchar(255) NOT NULL ,calories varchar(255) NOT NULL ,carbohydrates varchar(255) ,proteins varchar(255))");
		old.execSQL("CREATE TABLE foodtrack_foodimage ( _id integer NOT NULL PRIMARY KEY ,user_id varchar(255) NOT NULL ,date_created datetime NOT NULL ,date_uploaded datetime ,image varchar(255) NOT NULL ,rotation integer ,comment longtext ,uuid varchar(255) NOT NULL ,metadata longtext )");
		old.execSQL("CREATE TABLE foodtrack_foodinfo ( _id integer NOT NULL PRIMARY KEY ,user_id varchar(255) NOT NULL ,date_created datetime NOT NULL ,date_uploaded datetime ,food_name varchar(255) NOT NULL ,base_unit numeric(10,4) NOT NULL ,portion_size numeric(10,4) NOT NULL ,portion_label varchar(255) NOT NULL ,fats numeric(10,4) NOT NULL,calories numeric(10,4) NOT NULL,uuid varchar(255) ,x_cordinate numeric(10,4) ,y_cordinate numeric(10,4),metadata longtext )");
		old.execSQL("CREATE TABLE foodtrack_foodmetadata ( _id integer NOT NULL PRIMARY KEY ,food_name varchar(255) NOT NULL ,food_group_tags longtext,food_alternative longtext )");
		old.execSQL("INSERT INTO foodtrack_foodmetadata (food_name) VALUES ('Old item')");
		// Entry dates are formatted from now, so the date-range query below finds both rows.
		String today = new java.text.SimpleDateFormat("yyyy-MM-dd kk:mm:ss", java.util.Locale.US).format(new Date());
		for (String[] row : new String[][] {{"Toast", "old-1"}, {"Butter", "old-2"}}) {
			old.execSQL("INSERT INTO foodtrack_foodinfo (user_id, date_created, food_name, base_unit, portion_size, portion_label, fats, calories, uuid)"
					+ " VALUES ('anna', ?, ?, 100, 50, 'g', 4, 300, ?)", new Object[] {today, row[0], row[1]});
		}
		// Version 9 makes the next open run the upgrade up to version 12.
		old.setVersion(9);
		old.close();

		Calendar day = Calendar.getInstance();
		// Opening through getInstance triggers the upgrade; a range from today to today returns
		// both old rows, in insertion order.
		List<?> entries = FoodTrackDatabase.getInstance(app).getFoodInfosBetween(day, day);
		assertEquals(2, entries.size());
		FoodInfo toast = (FoodInfo) entries.get(0);
		assertEquals("Toast", toast.getFoodName());
		assertEquals("old-1", toast.getUniqueId());
		// Migrated rows are marked never synced, and unique_id takes the value of the old uuid.
		assertEquals(2, count(FoodTrackContentProvider.foodInfoUri, "sync_status = 0 AND unique_id = uuid"));
		assertEquals(12, count(FoodTrackContentProvider.tipUri, null));
		// The metadata table is rebuilt: the hand-inserted row is gone, and the 14 seeded rows
		// replace it.
		assertEquals(0, count(FoodTrackContentProvider.foodMetaUri, "food_name = ?", "Old item"));
		assertEquals(14, count(FoodTrackContentProvider.foodMetaUri, null));
		Cursor foods = FoodTrackDatabase.getInstance(app).searchFoods("");
		assertEquals(1, foods.getCount()); // the "new item" row only: the food database is not shipped
		foods.close();
		AppDataHelper.createNotification("Daily Tip #1", null, app, null, null, NotificationType.TIP);
		// Writing and listing a notification after the upgrade shows that the notification table
		// exists.
		assertEquals(1, AppDataHelper.getNotifications(app).size());
		// The marker stored before the upgrade is now -1.
		assertEquals(-1L, app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).getLong("date_lastest_weekly_report", 0));
		assertEquals(12, FoodTrackDatabase.getInstance(app).getReadableDatabase().getVersion());
	}
}
