/*
 * Caches the name view of a tag suggestion row; bindItemViews sets a new one as the view's tag on
 * each bind.
 */
package com.alveren.foodtrack.database;

import android.widget.TextView;

final class TagViewHolder {
	TextView nameView;
}
