/*
 * Opens the tag-list screen for the day picked in the journal's week grid. It passes that day at
 * noon as a formatted string extra, and marks the journal ready before launching for a result.
 */
package com.alveren.foodtrack.screens;

import android.content.Intent;
import android.view.View;

import com.alveren.foodtrack.ListTagActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

final class JournalDayClickListener implements View.OnClickListener {

	private final JournalFragment journal;

	JournalDayClickListener( JournalFragment journal ) {
		this.journal = journal;
	}

	@Override public final void onClick(View v) {
		Calendar clone = (Calendar) journal.selectedDate.clone();
		// Grid position 6 is selectedDate itself and each lower position steps back one day, so
		// position 4 means selectedDate minus two days.
		clone.add(Calendar.DATE, journal.weekAdapter.getSelectedPosition() - 6);
		clone.set(Calendar.HOUR_OF_DAY, 12);
		clone.set(Calendar.MINUTE, 0);
		clone.set(Calendar.SECOND, 0);
		Intent i = new Intent(journal.getActivity(), ListTagActivity.class);
		// "kk" is the 1–24 hour field, so the noon set above formats as 12:00:00 after the
		// dd-MM-yyyy day.
		DateFormat dFormat = new SimpleDateFormat("dd-MM-yyyy kk:mm:ss", Locale.US);
		String format = dFormat.format(clone.getTime());
		i.putExtra("FoodTagDate", format);
		journal.ready = true;
		// Request code 1 must match the code that handleActivityResult checks.
		journal.startActivityForResult(i, 1);
	}
}
