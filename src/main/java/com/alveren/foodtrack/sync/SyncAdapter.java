/*
 * Runs one sync pass for an account against the remote server: it downloads food info changed
 * since the last stored download time, stores it, uploads locally unsynced rows, marks them as
 * synced, then fetches the user's food targets. State between passes lives in the "FoodTrack"
 * shared preferences: the device id, the last download time and the server user id. Any failure in
 * the download or upload steps is caught once and counted in the sync result as an I/O error,
 * while a failed target fetch is only logged.
 */
package com.alveren.foodtrack.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.alveren.foodtrack.AppConstants;
import com.alveren.foodtrack.network.NetworkUtilities;
import com.alveren.foodtrack.database.FoodInfoSync;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Defines a sync adapter for the app.
 */
public final class SyncAdapter extends AbstractThreadedSyncAdapter {
	private final Context context;
	private final AccountManager accountManager;

	public SyncAdapter(Context context) {
		// Passing true asks the framework to auto-initialize the adapter.
		super(context, true);
		this.context = context;
		accountManager = AccountManager.get(context);
	}

	@Override
	public final void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		try {
			SharedPreferences preferences = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
			String deviceIdentifier = preferences.getString("device_id", "");
			String lastDownloadTime = preferences.getString("last_download_sync_time", null);

			// Formats UTC time with milliseconds followed by a literal 000 and +00:00, so the
			// value reads as microseconds with a zero offset.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'+00:00", Locale.US);
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			// With no stored time, the first pass asks for the last seven days, that is now minus
			// 7 × INTERVAL_DAY milliseconds.
			if (lastDownloadTime == null) {
				lastDownloadTime = sdf.format(new Date(System.currentTimeMillis()
						- (7 * AlarmManager.INTERVAL_DAY)));
			}

			String userName = account.name;
			String password = AccountManager.get(context).getPassword(account);
			String userParam = URLEncoder.encode(userName, "utf-8");

			/*
			 * Do the download
			 */
			String modifiedDate = URLEncoder.encode(lastDownloadTime, "utf-8");
			// The timestamp and username are URL-encoded because the timestamp contains ':' and
			// '+'; the query asks for up to 200 items modified at or after that time.
			String url = AppConstants.syncServerBaseUrl
					+ "foodinfo/?format=json&limit=200&last_modified__gte=" + modifiedDate + "&user__username="
					+ userParam;

			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(url);
			get.setHeader("content-type", "application/json");
			// Basic credentials are the Base64 of user:password; NO_WRAP keeps the header value on
			// one line.
			String authHeader = "Basic "
					+ Base64.encodeToString((userName + ":" + password).getBytes("UTF-8"),
							Base64.NO_WRAP);
			get.setHeader("Authorization", authHeader);

			// The fetch operation is started here so take the time now, but save it only once the
			// download is stored, so that a failed download is asked for again next time
			SharedPreferences.Editor editor = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE)
					.edit();
			SimpleDateFormat downloadTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'+00:00",
					Locale.US);
			downloadTimeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Captured before the request, so items changed during the download fall at or after
			// this time and are fetched again on the next pass.
			String currentDownloadTime = downloadTimeFormat.format(new Date());

			HttpResponse response = client.execute(get);
			List items = null;
			if (response != null) {
				int status = response.getStatusLine().getStatusCode();
				switch (status) {
				case HttpStatus.SC_OK:
					String responseString = NetworkUtilities.readStream(response.getEntity().getContent());
					items = NetworkUtilities.parseFoodItems(responseString, deviceIdentifier);
					break;
				// Any non-200 status aborts the whole pass through the outer catch, which skips
				// saving the time and the upload.
				default:
					throw new Exception("Received Invalid status code in response : " + status);
				}
			}

			FoodInfoSync.upsertFoodInfos(context, items);
			// Saved only after the upsert returns, so a failed store keeps the old time.
			editor.putString("last_download_sync_time", currentDownloadTime);
			editor.commit();

			/*
			 * Upload the information that needs to be uploaded
			 */
			List changedItem = FoodInfoSync.loadUnsyncedFoodInfos(context);
			String message = "Food Items to be uploaded " + changedItem.size();

			List syncedItems = NetworkUtilities.uploadFoodItems(context, userName, password,
					changedItem);
			ContentProviderResult[] results = FoodInfoSync.markSynced(context, syncedItems);
			int mark = 0;
			// Each result's count is the number of rows it touched, and the sum is compared with
			// the number of items the server accepted.
			for (ContentProviderResult result : results) {
				mark += result.count;
			}

			if (mark != syncedItems.size()) {
				message = "Difference between uploaded items and those marked as synced "
						+ "i.e uploaded/synced " + syncedItems.size() + "/" + mark;
			}

			/*
			 * Download the food targets for the user
			 */
			try {
				// Defaults to "0" when no server id has been stored.
				String serverIdentifier = preferences.getString("user_server_identifier", "0");
				NetworkUtilities.fetchFoodTargets(context, serverIdentifier, userName, password);
			} catch (Exception e) {
				Log.e("SyncAdapter", "Failed to fetch food targets for user");
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Counting an I/O exception marks the pass as failed in the result reported to the
			// framework.
			syncResult.stats.numIoExceptions++;
		}
	}
}
