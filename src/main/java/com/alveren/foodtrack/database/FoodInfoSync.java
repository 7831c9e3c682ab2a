package com.alveren.foodtrack.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.util.Log;

import com.alveren.foodtrack.SyncStatus;
import com.alveren.foodtrack.provider.FoodTrackContentProvider;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All functions that sync FoodInfos between Cloud and SQLite database. For each foodinfo, we 
 * check if it already exists in the database and if it does not we insert it.
 *
 */

public class FoodInfoSync {
	public static final String TAG = FoodInfoSync.class.getSimpleName();
	
	/**
	 * For each {@link FoodInfo} from the Cloud, we insert the object into SQLite, or update
	 * the existing record if one with the same unique id is already there.
	 */
	public static void upsertFoodInfos(Context context, List<FoodInfo> freshFoodInfos) {
		// Cloud entries are matched to local rows by uniqueId, not by uuid.
		for (FoodInfo cloudInfo: freshFoodInfos) {
			ContentResolver cr = context.getContentResolver();
			String uniqueId = cloudInfo.getUniqueId();
			/*
			 * We now check if a record exists in the local database with this id
			 */
			Cursor cursor = cr.query(FoodTrackContentProvider.foodInfoUri, 
					null, 
					"unique_id = ?", 
					new String[] {uniqueId},
					null);
			// If exactly one local row matches, it is updated. If none match, the entry is
			// inserted. If more match, the count is only logged and nothing is written.
			if (cursor.getCount() == 1) {
				/*
				 * We have a previous version of this foodinfo
				 * Update it from the cloud copy, keeping its creation and upload dates
				 */
				FoodTrackDatabase database = FoodTrackDatabase.getInstance(context);
				List<FoodInfo> prevFoodInfos = database.readFoodInfos(cursor);
				if (prevFoodInfos != null && prevFoodInfos.size() != 0) {
					FoodInfo prevInfo = prevFoodInfos.get(0); 
					// The cloud values use the device time zone. date_created and date_uploaded
					// are then replaced with the local row's values, so the cloud copy cannot
					// change them. The local row's dateUploaded must be non-null.
					ContentValues values = cloudInfo.toContentValues(true);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
					values.put("date_created", sdf.format(prevInfo.getDateCreated()));
					values.put("date_uploaded", sdf.format(prevInfo.getDateUploaded()));
					cr.update(
	                        FoodTrackContentProvider.foodInfoUri, 
	                        values,
	                        "unique_id = ?",
	                        new String[] {uniqueId}
	                        );
				}
			} else if (cursor.getCount() == 0) {
				//record does not exists, safe to insert
				cr.insert(FoodTrackContentProvider.foodInfoUri, 
						cloudInfo.toContentValues(true));
			} else {
				Log.e(TAG, "Something bad happened, count of this foodinfo should not be other than 0 or 1");
			}
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Returns only rows whose sync_status is NEVER_SYNCED.
	 */
	public static List<FoodInfo> loadUnsyncedFoodInfos(Context context) {
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(FoodTrackContentProvider.foodInfoUri, 
				null, 
				"sync_status = ?", 
				new String[] {String.valueOf(SyncStatus.NEVER_SYNCED.getValue())},
				null);
		FoodTrackDatabase database = FoodTrackDatabase.getInstance(context);
		List<FoodInfo> foodInfos = database.readFoodInfos(cursor);
		if (cursor != null) {
			cursor.close();
		}
		return foodInfos;
	}

	/**
	 * Builds one update per entry, matched by uniqueId, and applies them as one batch under this
	 * authority. Returns null if the batch throws.
	 */
	public static ContentProviderResult[] markSynced(Context context, List<FoodInfo> infos) {
		ContentResolver cr = context.getContentResolver(); 
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		for (FoodInfo info: infos) {
			operations.add(ContentProviderOperation.newUpdate(FoodTrackContentProvider.foodInfoUri)
					.withValue("sync_status", SyncStatus.SYNCED.getValue()) 
					.withSelection("unique_id = ?", new String[] {info.getUniqueId()})
					.withYieldAllowed(true)
					.build());
		}
		ContentProviderResult[] results;
		try {
			//Apply a new batch of operations
			results = cr.applyBatch("com.alveren.foodtrack", operations);
		} catch (RemoteException e) {
			e.printStackTrace();
			results = null;
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			results = null;
		}
		return results;
	}
}
