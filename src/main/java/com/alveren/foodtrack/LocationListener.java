/*
 * Receives location updates and writes each fix to preferences with commit, which is synchronous
 * and replaces the previous fix.
 */
package com.alveren.foodtrack;

import android.content.Context;
import android.location.Location;

/**
 * Keeps the latest location as "latitude,longitude" under "location" in the "FoodTrack"
 * preferences, where the analytics events read it.
 */
public final class LocationListener implements android.location.LocationListener {

	private final Context context;

	public LocationListener(Context context) {
		this.context = context;
	}

	@Override
	public final void onLocationChanged(Location location) {
		context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit()
			.putString("location", location.getLatitude() + "," + location.getLongitude()).commit();
	}
}
