/*
 * Caches the name and description views of a quickbar suggestion row.
 */
package com.alveren.foodtrack.database;

import android.widget.TextView;

final class QuickbarViewHolder {
	TextView nameView;
	TextView descriptionView;
}
