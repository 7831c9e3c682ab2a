/*
 * Caches one food wall row's child views for reuse when rows recycle.
 */
package com.alveren.foodtrack.database;

import android.widget.ImageView;
import android.widget.TextView;

final class FoodWallViewHolder {
	ImageView icon;
	TextView tags;
	TextView nutrients;
}
