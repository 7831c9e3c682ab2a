/*
 * Handles a tap on a quick bar suggestion: it reads the id and label from the row's cursor, then
 * either opens the new item dialog or starts ListTagActivity with the chosen food.
 */
package com.alveren.foodtrack.screens;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.alveren.foodtrack.ListTagActivity;
import com.alveren.foodtrack.database.SpinnerItem;

final class QuickBarItemClickListener implements AdapterView.OnItemClickListener {
    final HomeFragment home;

    QuickBarItemClickListener(HomeFragment home) {
        this.home = home;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        Cursor cursor = (Cursor) adapterView.getItemAtPosition(position);
        int id = cursor.getInt(0);
        String label = cursor.getString(1);
        cursor.close();

        SpinnerItem item = new SpinnerItem(id, label);

        // Id -1 restores the last typed text from newItemText before asking for a name.
        if (id == -1) {
            // the "new item" entry: ask for the new item's name
            home.quickBar.setText(home.newItemText);
            home.quickBar.setCursorVisible(false);

            home.showNewItemDialog();
        } else {
            Intent newIntent = new Intent(home.getActivity(), ListTagActivity.class);
            newIntent.putExtra("foodItem", item);
            // HomeFragment.handleActivityResult acts only on request code 2, so the result of this
            // request code 3 reaches it but is not acted on.
            home.startActivityForResult(newIntent, 3);
        }
    }
}
