/*
 * Moves the week grid's selection to the tapped date and reloads that day's list and totals. A tap
 * on the date already selected is ignored, so nothing is reloaded.
 */
package com.alveren.foodtrack.screens;

import android.view.View;
import android.widget.AdapterView;

import com.alveren.foodtrack.R;

final class JournalItemClickListener implements AdapterView.OnItemClickListener {

	private final JournalFragment journal;

	JournalItemClickListener(JournalFragment journal) {
		this.journal = journal;
	}

	@Override public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ((position != journal.weekAdapter.getSelectedPosition())) {
			// The pointer image inside the tapped cell is handed to the adapter along with the new
			// position.
			journal.weekAdapter.select(position, view.findViewById(R.id.ivCalendarPointer));
			journal.updateDayContent();
		}
	}
}
