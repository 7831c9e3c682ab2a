/*
 * Item click handler for the notifications list dialog: it clears the notifications button's
 * selection, closes the dialog, then acts on the chosen entry of activity.notifications according
 * to its type.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FoodListItem;

import java.util.Calendar;

final class FoodTargetItemClickListener implements AdapterView.OnItemClickListener {

    final MainSlidingActivity activity;
    private final Dialog dialog;

    FoodTargetItemClickListener(final MainSlidingActivity mainSlidingActivity,
            final Dialog foodTargetsDialog) {
        activity = mainSlidingActivity;
        dialog = foodTargetsDialog;
    }

    @Override
    public final void onItemClick(final AdapterView<?> parent, final View view,
            final int position, final long id) {

        activity.notificationsButton.setSelected(false);
        dialog.dismiss();

        // The list position indexes activity.notifications directly, so the adapter must show that
        // list in the same order.
        final FoodListItem item = activity.notifications.get(position);
        // Only REPORT entries are marked read and refresh the badge; TIP entries just open the
        // tips screen, and any other type does nothing beyond closing the dialog.
        switch (item.type) {
        case REPORT:
            final Calendar selectedDate = Calendar.getInstance();
            selectedDate.setTime(item.date);
            activity.navigateTo(TagConstants.weeklyReportClassName, selectedDate);
            AppDataHelper
                    .markNotificationRead(activity.getApplicationContext(), item.id);
            activity.updateNotificationBadge();
            break;

        case TIP:
            activity.navigateTo(TagConstants.dailyTipsClassName);
            break;
        }
    }

}
