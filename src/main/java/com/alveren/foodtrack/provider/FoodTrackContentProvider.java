/*
 * Exposes the app's SQLite tables through content URIs: a static UriMatcher maps each path under
 * the foodtrack authority to a code, and every CRUD method switches on that code to pick a table
 * and, for item paths, an _id filter. The database helper is set in onCreate, so it must run
 * before any other call. Writes call notifyChange on the request URI, and query registers its
 * cursor on that same URI, which is how open cursors learn of changes. Support differs by method:
 * delete covers only food info and tips, and insert covers only the food info, tip and
 * notification collections.
 */
package com.alveren.foodtrack.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.alveren.foodtrack.database.FoodTrackDatabase;

/**
 * Provides various items for the FoodTrack app
 * 
 */
public class FoodTrackContentProvider extends ContentProvider {
	// Base content uri
	public static final Uri contentUri = Uri.parse("content://com.alveren.foodtrack/foodtrack");

	// The content uri for food information
	public static final Uri foodInfoUri = Uri.parse(contentUri + "/foodinfo");

	// The content uri for tips
	public static final Uri tipUri = Uri.parse(contentUri + "/tip");

	// The content uri for reports
	public static final Uri reportUri = Uri.parse(contentUri + "/report");

	// The content uri for food meta data
	public static final Uri foodMetaUri = Uri.parse(contentUri + "/foodmeta");

	// The content uri for notifications
	public static final Uri notificationUri = Uri.parse(contentUri + "/notification");

	/**
	 * Shared helper set in onCreate; each call asks it for a readable or writable database rather
	 * than holding one open.
	 */
	private FoodTrackDatabase databaseHelper;

	// To uniquely identify different URI requests
	private static final int FOOD_INFO = 10;
	/**
	 * Codes come in pairs, a collection code and an item code for the same table; the values only
	 * need to be distinct.
	 */
	private static final int FOOD_INFO_ID = 20;

	private static final int TIP = 30;
	private static final int TIP_ID = 40;

	private static final int FOOD_META_DATA = 70;
	private static final int FOOD_META_DATA_ITEM = 80;

	private static final int NOTIFICATION = 90;
	private static final int NOTIFICATION_ITEM = 100;

	// The map that is used to decompose and match different kinds of uri
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	// Static initializer for registering different types of URI
	static {
		// The "#" wildcard matches only a numeric segment, so item codes always carry a number as
		// the last path segment, e.g. foodtrack/tip/7 gives TIP_ID while foodtrack/tip/abc matches
		// nothing.
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/foodinfo", FOOD_INFO);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/foodinfo/#", FOOD_INFO_ID);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/tip", TIP);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/tip/#", TIP_ID);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/foodmeta", FOOD_META_DATA);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/foodmeta/#", FOOD_META_DATA_ITEM);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/notification", NOTIFICATION);
		uriMatcher.addURI("com.alveren.foodtrack", "foodtrack/notification/#", NOTIFICATION_ITEM);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int rowsDeleted = 0;

		switch (uriMatcher.match(uri)) {
		case FOOD_INFO:
			rowsDeleted = db.delete("foodtrack_foodinfo", selection, selectionArgs);
			break;
		case FOOD_INFO_ID:
			// The id comes from the URI and the caller's selection is ANDed in parentheses, e.g.
			// id 5 with "name=?" yields "_id=5 AND (name=?)", so ORs inside the selection cannot
			// widen the match beyond row 5.
			String nid = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = db.delete("foodtrack_foodinfo", "_id=" + nid, selectionArgs);
			} else {
				rowsDeleted = db.delete("foodtrack_foodinfo", "_id=" + nid
						+ " AND (" + selection + ")", selectionArgs);
			}
			break;
		case TIP:
			rowsDeleted = db.delete("foodtrack_tip", selection, selectionArgs);
			break;
		case TIP_ID:
			String tipId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsDeleted = db.delete("foodtrack_tip", "_id=" + tipId, selectionArgs);
			} else {
				rowsDeleted = db.delete("foodtrack_tip", "_id=" + tipId + " AND ("
						+ selection + ")", selectionArgs);
			}
			break;
		// Foodmeta and notification URIs also land here, so delete rejects them.
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		// Observers are notified even when no rows were deleted.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsDeleted;
	}

	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (uriMatcher.match(uri)) {
		case FOOD_INFO:
			type = "vnd.android.cursor.dir/foodtrackfoodinfo";
			break;
		case FOOD_INFO_ID:
			type = "vnd.android.cursor.item/foodtrackfoodinfo";
			break;
		// For collections the last segment is the table kind, e.g. foodtrack/tip gives
		// vnd.android.cursor.dir/foodtracktip.
		case TIP: case FOOD_META_DATA: case NOTIFICATION:
			type = "vnd.android.cursor.dir/foodtrack" + uri.getLastPathSegment();
			break;
		case TIP_ID: case FOOD_META_DATA_ITEM: case NOTIFICATION_ITEM:
			// Item paths have three segments, such as foodtrack/notification/3, so index 1 is the
			// kind, giving vnd.android.cursor.item/foodtracknotification.
			type = "vnd.android.cursor.item/foodtrack" + uri.getPathSegments().get(1);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return type;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = 0;
		int uriType = uriMatcher.match(uri);
		SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
		// Every case that is reached overwrites this value, and the default case throws before it
		// is used.
		String location = "foodinfo";

		switch (uriType) {
		case FOOD_INFO:
			id = sqlDB.insert("foodtrack_foodinfo", null, values);
			location = "foodinfo";
			break;
		case TIP:
			id = sqlDB.insert("foodtrack_tip", null, values);
			location = "tip";
			break;
		case NOTIFICATION:
			id = sqlDB.insert("foodtrack_notification", null, values);
			location = "notification";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		// Builds the new row's URI from the id SQLite returned, e.g. id 12 on TIP gives contentUri
		// followed by tip/12.
		return Uri.withAppendedPath(contentUri, location + "/" + id);
	}

	@Override
	public boolean onCreate() {
		// The helper is a shared instance, so every provider call goes through the same database
		// object.
		databaseHelper = FoodTrackDatabase.getInstance(getContext());
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int uriType = uriMatcher.match(uri);
		SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

		/*
		 * Uri match all the cases and set the query appropriately
		 */
		String table = null;
		switch (uriType) {
		case FOOD_INFO:
			table = "foodtrack_foodinfo";
			// Collections fall back to ascending _ID when the caller gives no order; item queries
			// keep whatever order the caller passed.
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_ID ASC";
			}
			break;
		case FOOD_INFO_ID:
			table = "foodtrack_foodinfo";
			// appendWhere places the id test in the WHERE clause, and SQLiteQueryBuilder joins it
			// with the caller's selection using AND.
			queryBuilder.appendWhere("_ID = " + uri.getLastPathSegment());
			break;
		case TIP:
			table = "foodtrack_tip";
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_ID ASC";
			}
			break;
		case TIP_ID:
			table = "foodtrack_tip";
			queryBuilder.appendWhere("_ID = " + uri.getLastPathSegment());
			break;
		case FOOD_META_DATA:
			table = "foodtrack_foodmetadata";
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_ID ASC";
			}
			break;
		case FOOD_META_DATA_ITEM:
			table = "foodtrack_foodmetadata";
			queryBuilder.appendWhere("_ID = " + uri.getLastPathSegment());
			break;
		case NOTIFICATION:
			table = "foodtrack_notification";
			if (TextUtils.isEmpty(sortOrder)) {
				sortOrder = "_ID ASC";
			}
			break;
		case NOTIFICATION_ITEM:
			table = "foodtrack_notification";
			queryBuilder.appendWhere("_ID = " + uri.getLastPathSegment());
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}

		queryBuilder.setTables(table);

		Cursor cursor = queryBuilder.query(databaseHelper.getReadableDatabase(), projection, selection,
				selectionArgs, null, null, sortOrder);
		// Ties the cursor to the request URI so a notifyChange from insert, update or delete on
		// that URI can reach it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		int rowsUpdated = 0;

		// Update supports food info, tips and notifications in both collection and item form;
		// foodmeta URIs fall to the default and throw.
		switch (uriMatcher.match(uri)) {
		case FOOD_INFO:
			rowsUpdated = db.update("foodtrack_foodinfo", values, selection, selectionArgs);
			break;
		case FOOD_INFO_ID:
			String id = uri.getLastPathSegment();
			// Same id-plus-selection composition as in delete, so an item update never touches
			// rows other than the one named in the URI.
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = db.update("foodtrack_foodinfo", values, "_id="
						+ id, selectionArgs);
			} else {
				rowsUpdated = db.update("foodtrack_foodinfo", values, "_id=" + id
						+ " AND (" + selection + ")", selectionArgs);
			}
			break;
		case TIP:
			rowsUpdated = db.update("foodtrack_tip", values, selection, selectionArgs);
			break;
		case TIP_ID:
			String tipId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = db.update("foodtrack_tip", values, "_id=" + tipId, selectionArgs);
			} else {
				rowsUpdated = db.update("foodtrack_tip", values, "_id=" + tipId
						+ " AND (" + selection + ")", selectionArgs);
			}
			break;
		case NOTIFICATION:
			rowsUpdated = db.update("foodtrack_notification", values, selection, selectionArgs);
			break;
		case NOTIFICATION_ITEM:
			String notificationId = uri.getLastPathSegment();
			if (TextUtils.isEmpty(selection)) {
				rowsUpdated = db.update("foodtrack_notification", values, "_id="
						+ notificationId, selectionArgs);
			} else {
				rowsUpdated = db.update("foodtrack_notification", values, "_id="
						+ notificationId + " AND (" + selection + ")", selectionArgs);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported URI: " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsUpdated;
	}
}
