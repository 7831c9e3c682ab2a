/*
 * Holds the title, text and divider views of one tip row, kept in the row's tag by TipAdapter.
 */
package com.alveren.foodtrack.database;

import android.view.View;
import android.widget.TextView;

final class TipViewHolder {
	
	TextView title;
	TextView text;
	View divider;

}
