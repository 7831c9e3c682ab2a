/*
 * Caches a notification row's text, date and divider views for recycled rows.
 */
package com.alveren.foodtrack.database;

import android.view.View;
import android.widget.TextView;

final class NotificationViewHolder {
	TextView textView;
	TextView dateView;
	View divider;
}
