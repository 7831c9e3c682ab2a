/*
 * Holds a daily tip's index and label; its uri is never set by the constructor.
 */
package com.alveren.foodtrack.database;

import android.net.Uri;

/**
 * A daily tip.
 * 
 * 
 */
public final class DailyTip {
	
	public int index;
	public String label;
	// URL
	Uri uri;

	public DailyTip(int index, String label) {
		this.index = index;
		this.label = label;
	}

}
