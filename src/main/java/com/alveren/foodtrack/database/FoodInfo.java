/*
 * Holds one logged food item: its name, nutrient amounts per base unit, portion, dates, location
 * and sync state. The constructor sets most fields, and the coordinates, metadata and last-updated
 * date are set afterwards. The item is turned into either a JSON upload payload or ContentValues
 * for a database row. toJson needs both dateCreated and dateUploaded to be non-null, while
 * toContentValues needs only dateCreated and skips optional columns that are null.
 */
package com.alveren.foodtrack.database;

import android.content.ContentValues;

import com.alveren.foodtrack.MealTime;
import com.alveren.foodtrack.SyncStatus;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodInfo implements Serializable{

	private static final String LOG_TAG = FoodInfo.class.getSimpleName();
	
	private String userId;
	private Date dateCreated;
	private String foodName;
	/**
	 * The amount that calories and fats refer to; a 150 portion with a base of 100 scales them by
	 * 1.5.
	 */
	private double baseUnit;
	private double portionSize;
	private String portionLabel;
	private double calories;
	private double fats;
	/**
	 * Written to the JSON metadata as group_id, while uniqueId is the value sent under the JSON
	 * key uuid.
	 */
	private String uuid;
	private double xCoordinate;
	private double yCoordinate;
	private Date dateUploaded;
	private String metadata;
	/**
	 * Matches this item to its database row and sync records; toJson sends it under the key uuid.
	 */
	private String uniqueId;
	private SyncStatus syncStatus;
	private Date lastUpdated;
	/**
	 * Decides whether the x and y coordinates are written to the database row; both coordinates
	 * stay 0 until their setters run.
	 */
	private boolean hasCoordinates;
	
	public FoodInfo(String userId, Date dateCreated, String foodName, double baseUnit,
			double portionSize, String portionLabel, double calories,
			double fats, String uuid, boolean hasCoordinates, Date dateUploaded, String uniqueId,
			SyncStatus syncStatus) {
		this.userId = userId;
		this.dateCreated = dateCreated;
		this.foodName = foodName;
		this.baseUnit = baseUnit;
		this.portionSize = portionSize;
		this.portionLabel = portionLabel;
		this.calories = calories;
		this.fats = fats;
		this.uuid = uuid;
		this.hasCoordinates = hasCoordinates;
		this.dateUploaded = dateUploaded;
		this.uniqueId = uniqueId;
		this.syncStatus = syncStatus;
	}

	public final void setXCoordinate(double xCoordinate) {
		this.xCoordinate = xCoordinate;
	}

	public final void setYCoordinate(double yCoordinate) {
		this.yCoordinate = yCoordinate;
	}

	public final Date getDateUploaded() {
		return dateUploaded;
	}

	/**
	 * Stored as-is in the metadata column; toJson builds its own metadata object and does not read
	 * this field.
	 */
	public final void setMetadata(String metadata) {
		this.metadata = metadata;
	}
	
	public final Date getDateCreated() {
		return dateCreated;
	}
	
	public final String getFoodName() {
		return foodName;
	}
	
	public final double getBaseUnit() {
		return baseUnit;
	}
	
	public final double getPortionSize() {
		return portionSize;
	}
	
	public final double getCalories() {
		return calories;
	}
	
	public final double getFats() {
		return fats;
	}
	
	public final String getUuid() {
		return uuid;
	}
	
	public final String getUniqueId() {
		return uniqueId;
	}

	public final void setLastUpdated(Date date) {
		this.lastUpdated = date;
	}
	
	@Override
	public String toString() {
		return "FoodInfo [userId=" + userId + ", dateCreated=" + dateCreated
				+ ", foodName=" + foodName + ", baseUnit=" + baseUnit
				+ ", portionSize=" + portionSize + ", portionLabel="
				+ portionLabel + ", calories=" + calories + ", fats=" + fats
				+ ", uuid=" + uuid + ", xCoordinate=" + xCoordinate
				+ ", yCoordinate=" + yCoordinate + ", dateUploaded="
				+ dateUploaded + ", metadata=" + metadata + "]";
	}

	/**
	 * The record date is the calendar day of dateCreated, while date_created is dateUploaded
	 * written in UTC.
	 */
	public final JSONObject toJson(String userName) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("foodname", foodName);
		json.put("user", userName);
		
		// This formatter keeps the default time zone, so the recorded day follows the device
		// clock.
		SimpleDateFormat sdfRecorded = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		json.put("date_recorded", sdfRecorded.format(dateCreated));
		// Milliseconds and three zeros make the microseconds, so 45 ms prints as "045000". "+00:00"
		// is literal text, so the formatter's zone is set to UTC.
		SimpleDateFormat sdfCreated = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'+00:00", Locale.US);
		sdfCreated.setTimeZone(TimeZone.getTimeZone("UTC"));
		json.put("date_created", sdfCreated.format(dateUploaded));
		json.put("uuid", uniqueId);
		JSONObject metadata = new JSONObject();
		// Fats and calories are sent per base unit and are not scaled; the portion size and base
		// unit they refer to are sent with them.
		metadata.put("fats_in_base", fats);
		metadata.put("calories_in_base", calories);
		metadata.put("portionLabel", portionLabel);
		metadata.put("portionSize", portionSize);
		metadata.put("baseUnit", baseUnit);
		metadata.put("group_id", this.uuid);

		MealTime time;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateUploaded);
		// The hour comes from dateUploaded in the device zone: 4 to 11 is morning, 12 to 17
		// afternoon, and everything else is night. For example, 17:59 gives afternoon, 03:30 gives
		// night, and hour 0 reaches default and is also night.
		switch(calendar.get(Calendar.HOUR_OF_DAY)) {
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
			time = MealTime.AFTERNOON;
			break;
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
			time = MealTime.MORNING;
			break;
		case 1:
		case 2:
		case 3:
		case 18:
		case 19:
		case 20:
		case 21:
		case 22:
		case 23:
		case 24:
		default:
			time = MealTime.NIGHT;
		}
		metadata.put("periodOfTime", time.getLabel());
		
		json.put("metadata", metadata);
		return json; 
	}
	
	/**
	 * When isLocal is true, times stay in the device zone; when false, they are written in UTC.
	 * "HH" counts hours 0 to 23, so 00:15 is stored as "00:15:00".
	 */
	public final ContentValues toContentValues(boolean isLocal) {
		ContentValues cv = new ContentValues();
		// A single formatter serves all three date columns, so they share whichever zone is chosen
		// below.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		if (!isLocal) {
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		cv.put("user_id", userId);
		cv.put("date_created", sdf.format(dateCreated));
		cv.put("food_name", foodName);
		cv.put("base_unit", baseUnit);
		cv.put("portion_size", portionSize);
		cv.put("portion_label", portionLabel);
		cv.put("calories", calories);
		cv.put("fats", fats);
		cv.put("uuid", uuid);
		// Without coordinates, both columns are left out of the row instead of being written as 0.
		if (hasCoordinates) {
			cv.put("y_cordinate", yCoordinate);
			cv.put("x_cordinate", xCoordinate);
		}
		// Null optional values are left out, so an update that uses these values leaves those
		// columns unchanged.
		if (dateUploaded != null) {
			cv.put("date_uploaded", sdf.format(dateUploaded));
		}
		if (uniqueId != null) {
			cv.put("unique_id", uniqueId);
		}
		if (lastUpdated != null) {
			cv.put("last_updated", sdf.format(lastUpdated));
		}
		if (syncStatus != null) {
			// The status is stored as the integer from getValue, not as the enum name.
			cv.put("sync_status", syncStatus.getValue());
		}
		if (metadata != null) {
			cv.put("metadata", metadata);
		}
		return cv;
	}
}
