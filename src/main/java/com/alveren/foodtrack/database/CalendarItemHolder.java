package com.alveren.foodtrack.database;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Calendar item.
 * 
 * 
 */
final class CalendarItemHolder {
	/** Date view. */
	TextView dateView;

	/** The check icon. */
	ImageView checkIcon;

	/** The pointer. */
	ImageView pointerView;
}
