/*
 * Robolectric tests of the sync between the local food database and a CloudServerStub. setUp
 * starts the stub and points both server base URLs at it. setUp first clears the app's singletons,
 * then stores the account and preferences a login would leave. Tests seed the server through
 * NetworkUtilities.uploadFoodItems and the device through FoodTrackDatabase.insertFoodInfo. sync()
 * drives SyncService through its binder interface the way the system does; rows() and column()
 * read the outcome back through the content provider, and server.foodEntries shows what reached
 * the server. tearDown stops the stub, so each test starts with an empty server.
 */
package com.alveren.foodtrack;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.network.NetworkUtilities;
import com.alveren.foodtrack.provider.FoodTrackContentProvider;
import com.alveren.foodtrack.stub.CloudServerStub;
import com.alveren.foodtrack.sync.SyncService;
import com.alveren.foodtrack.view.RotatingImage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The two-way sync of food entries and targets against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	/**
	 * Serves both as the account type and as the content authority, so
	 * ShadowContentResolver.getStatus(anna, AUTHORITY) finds the sync requests made for this
	 * account.
	 */
	private static final String AUTHORITY = "com.alveren.foodtrack";
	private CloudServerStub server;
	private Context app;
	/**
	 * Its name is the user name that uploadFoodItems and server.foodEntries take; setUp gives it
	 * its password.
	 */
	private final Account anna = new Account("anna", AUTHORITY);

	@Before public void setUp() throws Exception {
		// Must run before anything calls getInstance, or the database and the sync adapter would
		// still hold the previous test's application.
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		server = new CloudServerStub();
		// start() returns the stub's base URL, and both fields take it so that every server call
		// from the app reaches the stub.
		AppConstants.serverBaseUrl = AppConstants.syncServerBaseUrl = server.start();
		// what a login leaves: the account and the user's server ids
		AccountManager.get(app).addAccountExplicitly(anna, "apple-pie", null);
		// last_tip_shown_at is set to now, so starting MainSlidingActivity shows no daily tip
		// dialog over the home screen.
		app.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit().putString("gender", "Female")
				.putString("user_server_identifier", "1").putString("user_resource_uri", "/api/v1/user/1/")
				.putString("device_id", "device-1").putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
	}

	@After public void tearDown() {
		server.stop();
	}

	@Test public void syncFromHomeScreenDownloadsUploadsAndFetchesTargets() throws Exception {
		// This entry exists only on the server, so the sync must download it.
		upload(entry("Apple pie", "remote-1", 2.5, SyncStatus.SYNCED)); // logged on another device
		// This entry exists only on the device and is marked never synced, so the sync must upload
		// it.
		FoodTrackDatabase.getInstance(app).insertFoodInfo(entry("Banana split", "local-1", 1.8, SyncStatus.NEVER_SYNCED));

		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// Runs the work posted at start-up, including the activity's sync request counted on the
		// status below.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowContentResolver.Status status = ShadowContentResolver.getStatus(anna, AUTHORITY);
		assertEquals(1, status.syncRequests); // the start asks for a sync
		RotatingImage icon = (RotatingImage) main.findViewById(R.id.btnSync);
		// Tells the sync-status observers that the state changed; idling the looper lets the icon
		// update from it.
		ShadowSyncContentResolver.notifyObservers(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(icon.isRotating());
		icon.performClick();
		assertEquals(1, status.syncRequests); // no second sync while one runs

		// The pending sync runs to completion here, outside the activity.
		assertFalse(sync().hasError());
		// Cleared so that the click below is counted on its own.
		status.syncRequests = 0;
		ShadowSyncContentResolver.notifyObservers(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(icon.isRotating());
		// The calorie target fetched during the sync now fills the home screen's text.
		assertEquals("out of 1800 cal", ((TextView) main.findViewById(R.id.tvOutOfCals)).getText().toString());
		icon.performClick();
		assertEquals(1, status.syncRequests);

		// Both entries end with the same sync_status value 1, the downloaded one and the uploaded
		// one alike.
		assertEquals(Arrays.asList("local-1 Banana split 1", "remote-1 Apple pie 1"), rows());
		List<String> uploaded = new ArrayList<>();
		for (JSONObject e : server.foodEntries("anna")) {
			uploaded.add(e.getString("uuid"));
		}
		Collections.sort(uploaded);
		assertEquals(Arrays.asList("local-1", "remote-1"), uploaded);
		assertEquals(55, app.getSharedPreferences("FoodTrack", 0).getInt("fats_goal", 0));
		// Written only by a successful download; failedDownloadIsReportedAndAskedForAgain checks
		// that it stays unset otherwise.
		assertNotNull(app.getSharedPreferences("FoodTrack", 0).getString("last_download_sync_time", null));
	}

	@Test public void knownEntryIsUpdatedNotDuplicated() throws Exception {
		FoodTrackDatabase.getInstance(app).insertFoodInfo(entry("Pie", "shared-1", 2.0, SyncStatus.SYNCED));
		// Read before the sync so that the original creation time can be compared afterwards.
		String created = column("date_created");
		upload(entry("Apple pie", "shared-1", 3.0, SyncStatus.SYNCED)); // changed on another device
		sync();
		// One row, not two: the download matched the local entry by its unique id and overwrote
		// its name and calories.
		assertEquals(Collections.singletonList("shared-1 Apple pie 1"), rows());
		assertEquals("3", column("calories"));
		// The update keeps the local creation time instead of taking the one the server sent.
		assertEquals(created, column("date_created"));
	}

	@Test public void unreadableRecordsAndFailingUploadsAreLeftOut() throws Exception {
		// Three %s slots: food name, uuid and the metadata string.
		String record = "{\"date_created\":\"2014-05-01T10:00:00.000000\",\"date_recorded\":\"2014-05-01\","
				+ "\"last_modified\":\"2014-05-01T10:00:00.000000\",\"foodname\":\"%s\",\"uuid\":\"%s\",\"metadata\":\"%s\"}";
		// The first record's metadata cannot be parsed, so that record is dropped. The second
		// record uses u'' prefixed keys, which the parser accepts, and its baseUnit of 240 comes
		// from that metadata.
		List<?> items = NetworkUtilities.parseFoodItems("{\"objects\":["
				+ String.format(record, "Soup", "bad-1", "{not metadata")
				+ "," + String.format(record, "Tea", "good-1", "{u'fats_in_base': 0.1, u'calories_in_base': 1,"
						+ " u'portionLabel': u'cup', u'portionSize': 1, u'baseUnit': 240}") + "]}", "device-1");
		assertEquals(1, items.size());
		assertEquals("good-1", ((FoodInfo) items.get(0)).getUniqueId());
		assertEquals(240, ((FoodInfo) items.get(0)).getBaseUnit(), 0);

		FoodInfo broken = entry("Nothing", "nan-1", Double.NaN, SyncStatus.NEVER_SYNCED);
		FoodInfo fine = entry("Tea", "tea-1", 1, SyncStatus.NEVER_SYNCED);
		// uploadFoodItems returns the items the server accepted; the NaN entry is skipped without
		// stopping the upload of the next one.
		assertEquals(Collections.singletonList(fine),
				NetworkUtilities.uploadFoodItems(app, "anna", "apple-pie", Arrays.asList(broken, fine)));
		assertEquals(1, server.foodEntries("anna").size());
	}

	@Test public void failedDownloadIsReportedAndAskedForAgain() throws Exception {
		AccountManager.get(app).setPassword(anna, "cherry-tart"); // the server answers 401
		// The failed download makes the SyncResult report an error.
		assertTrue(sync().hasError());
		assertNull(app.getSharedPreferences("FoodTrack", 0).getString("last_download_sync_time", null));
	}

	@Test public void uploadedTimeIsSentInUtcWithMicroseconds() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// The JVM-wide default zone is moved away from UTC so the check shows the time is
		// converted rather than sent as local time; the finally block restores the zone for other
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
		try {
			FoodInfo info = new FoodInfo("device-1", new Date(), "Tea", 100, 1, "cup", 1, 0.1, "g", false,
					new Date(1398938400045L), "tea-1", SyncStatus.NEVER_SYNCED); // 2014-05-01 10:00:00.045 UTC
			upload(info);
			// The 45 ms past the second are written as six fractional digits, 045000, with no zone
			// suffix.
			assertEquals("2014-05-01T10:00:00.045000", server.foodEntries("anna").get(0).getString("date_created"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	/**
	 * The same Date serves both date arguments, with fixed values for the device, the base of 100,
	 * one slice and 0.1 fat.
	 */
	private static FoodInfo entry(String name, String uniqueId, double calories, SyncStatus status) {
		return new FoodInfo("device-1", new Date(), name, 100, 1, "slice", calories, 0.1, "group-" + uniqueId,
				false, new Date(), uniqueId, status);
	}

	private void upload(FoodInfo info) throws Exception {
		// Asserting exactly one accepted item makes a rejected seed entry fail the test here, not
		// in a later check.
		assertEquals(1, NetworkUtilities.uploadFoodItems(app, "anna", "apple-pie", Collections.singletonList(info)).size());
	}

	/** Runs a sync as Android's sync manager does: binds SyncService and starts its adapter. */
	private SyncResult sync() throws Exception {
		// asInterface over the binder that onBind returns for the sync adapter action gives the
		// same entry point the system uses.
		ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class).create().get()
				.onBind(new Intent("android.content.SyncAdapter")));
		// onFinished may arrive on another thread. The latch hands the result back, and the
		// one-element array holds it because the anonymous class cannot assign a local variable.
		final CountDownLatch finished = new CountDownLatch(1);
		final SyncResult[] outcome = new SyncResult[1];
		ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the sync manager runs as the system
		adapter.startSync(new ISyncContext.Stub() {
			@Override public void sendHeartbeat() {}
			@Override public void onFinished(SyncResult result) { outcome[0] = result; finished.countDown(); }
		}, AUTHORITY, anna, new Bundle());
		// Reset straight after startSync, so later binder calls in the test do not also appear to
		// come from the system.
		ShadowBinder.reset();
		// Up to 600 waits of 50 ms, about 30 s in all. Between waits the main looper is idled so
		// that work the sync posts there can finish.
		for (int i = 0; i < 600 && !finished.await(50, TimeUnit.MILLISECONDS); i++) {
			shadowOf(Looper.getMainLooper()).idle(); // the main thread runs on meanwhile
		}
		// A count of zero means onFinished ran; otherwise the 30 s ran out and the test fails.
		assertEquals(0, finished.getCount());
		return outcome[0];
	}

	/** "unique_id food_name sync_status" of each local entry, sorted. */
	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		// Reads every food row through the provider; try-with-resources closes the cursor.
		try (Cursor c = app.getContentResolver().query(FoodTrackContentProvider.foodInfoUri, null, null, null, null)) {
			while (c.moveToNext()) {
				rows.add(c.getString(c.getColumnIndex("unique_id")) + " " + c.getString(c.getColumnIndex("food_name"))
						+ " " + c.getInt(c.getColumnIndex("sync_status")));
			}
		}
		// Sorted so that the assertions do not depend on row order.
		Collections.sort(rows);
		return rows;
	}

	private String column(String name) {
		// Only meaningful with a single row: on an empty table moveToFirst returns false and
		// getString fails.
		try (Cursor c = app.getContentResolver().query(FoodTrackContentProvider.foodInfoUri, null, null, null, null)) {
			c.moveToFirst();
			return c.getString(c.getColumnIndex(name));
		}
	}
}
