/*
 * Shared base for screens where the user places food tags inside tagParent, looks at per-tag
 * stats, and then saves the meal. Tag views report edits, selection, focus changes, dismissal and
 * new-item requests through the TagListener callbacks, which keep focusedTag and actionTag current
 * and turn the Next button on and off. While a tag is being edited, every tag's touches are
 * intercepted and sent to onTouchEvent, so a tap anywhere ends the edit. Next sums calories and
 * fats over all tags and opens StatisticsActivity. When it returns RESULT_OK, each tag is saved as
 * a FoodInfo row, an analytics event is sent, a sync starts and the activity finishes.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.alveren.foodtrack.database.FoodInfo;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.input.TouchListener;
import com.alveren.foodtrack.view.FoodEntryView;
import com.alveren.foodtrack.view.ImageTagView;
import com.alveren.foodtrack.view.TagListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for FoodTag activity. Common F&B nutritional calculation and EditText handling happens here
 */
public abstract class FoodTagActivity extends Activity implements View.OnClickListener, TagListener {
    public static final String TAG = FoodTagActivity.class.getSimpleName();
    protected ViewGroup tagParent;

    /**
     * View instance of the view that is in focus (dragged). Null otherwise
     */
    protected FoodEntryView focusedTag;
    /**
     * View instance of the view that is in action (edit mode). Null otherwise
     */
    protected FoodEntryView actionTag;
    protected ImageButton nextButton;
    /**
     * Every tag gets this listener while a tag is being edited (onTagEdited), and restoreTagTouch
     * removes it again.
     */
    private final TouchListener touchListener = new ActivityTouchListener(this);

    /**
     * Filled by the Next click, read back when StatisticsActivity returns, and then set to zero.
     */
    double totalCalories, totalFats;
    /**
     * Set once when the activity is created, and the same instant goes into the StatisticsActivity
     * extra and into every saved FoodInfo.
     */
    Date foodTagDate = new Date();
    //Stores the source of intent from which FoodTagActivity is invoked.
    protected String source;
    /**
     * sessionId is a new random UUID for each activity instance, so all rows saved from one screen
     * share it.
     */
    protected String deviceId, sessionId;

    /**
     * Opened by createAdapter and closed in onPause and onDestroy.
     */
    protected Cursor cursor = null;
    private LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If no device id is stored, deviceId becomes an empty string rather than null.
        SharedPreferences sharedPrefs = getSharedPreferences("FoodTrack", MODE_PRIVATE);
        deviceId = sharedPrefs.getString("device_id", "");
        sessionId = UUID.randomUUID().toString();
        // These lookups search the current content view, so a subclass must set its layout before
        // calling super.onCreate; otherwise nextButton is null and the next line throws.
        tagParent = (ViewGroup) findViewById(R.id.tagParent);
        nextButton = (ImageButton) findViewById(R.id.btnNext);
        nextButton.setVisibility(View.VISIBLE);
        // Next starts disabled; resetSelection enables it, and onTagDismissed disables it again when
        // no tags remain.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        Intent sourceIntent = getIntent();
        // This is null when the launching intent has no source extra, and it is passed on to
        // StatisticsActivity unchanged.
        source = sourceIntent.getStringExtra("source");
        findViewById(R.id.statsRoot).setVisibility(View.INVISIBLE);

        // Request network location updates; the location is later sent as part of mixpanel data
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        locationListener = new LocationListener(this);
        // Updates are requested only when the network provider is enabled. Interval 0 and distance
        // 0 ask for every update the provider delivers. onDestroy removes them.
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In mode 1 or 3 a touch only finishes editing, or dismisses a tag with no food chosen yet,
        // and is not passed to super. In mode 2 it clears the selection, hides the stats and then
        // falls through to super.
        if (actionTag != null) {
            if (actionTag.getMode() == 1 || actionTag.getMode() == 3) {
                // A tag with no nutrition item has no food chosen yet, so it is dismissed instead
                // of finished.
                if (actionTag.getNutritionItem() == null) {
                    actionTag.dismiss();
                } else {
                    actionTag.finishEditing();
                }
                return false; // Handled
            } else if (actionTag.getMode() == 2) {
                actionTag.deselect();
                actionTag = null;
                findViewById(R.id.statsRoot).setVisibility(View.INVISIBLE);
                focusedTag = null;
            }
        }
        return super.onTouchEvent(event); // Not handled
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnNext:
                // The totals restart from zero on each click, so pressing Next again does not add
                // to the earlier sums. Every child of tagParent must be a FoodEntryView, or the
                // cast throws.
                totalCalories = 0;
                totalFats = 0;
                for (int i = 0; i < tagParent.getChildCount(); i++) {
                    FoodEntryView fev = ((FoodEntryView) tagParent.getChildAt(i));
                    totalCalories += fev.getCalories();
                    totalFats += fev.getFats();
                }
                Intent nextIntent = new Intent(this, StatisticsActivity.class);
                nextIntent.putExtra("total_calories", totalCalories);
                nextIntent.putExtra("total_fats", totalFats);
                nextIntent.putExtra("source", source);
                // kk is the 1-24 hour field, and Locale.US keeps the digits ASCII whatever the
                // device locale is.
                nextIntent.putExtra("FoodTagDate", new SimpleDateFormat("dd-MM-yyyy kk:mm:ss", Locale.US).format(foodTagDate));
                // This uses request code 1, but onActivityResult checks only the result code.
                startActivityForResult(nextIntent, 1);
                break;
        }
    }

    /**
     * Handles the result from @{StatisticsActivity}. Based on details from StatisticsActivity, goes ahead
     * and closes the FoodTag activity or not
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from StatisticsActivity
        if (resultCode == RESULT_OK) {
            List<FoodInfo> foodInfoList = new ArrayList<FoodInfo>();
            // Tag positions are scaled to an 800-unit wide reference. For example, if tagParent is
            // 400 px wide, scale is 2.0 and a tag at x=123 is stored as 246.0.
            final float scale = 800 / (float) tagParent.getWidth();
            for (int i = 0; i < tagParent.getChildCount(); i++) {
                FoodEntryView fev = (FoodEntryView) tagParent.getChildAt(i);
                boolean isTagged = false;
                // Only image tags carry a position, so only they are marked as tagged and get
                // coordinates below.
                if (fev instanceof ImageTagView) {
                    isTagged = true;
                }
                //add to foodInfo object
                String tempId = UUID.randomUUID().toString();
                FoodInfo fi = new FoodInfo(
                        deviceId,
                        foodTagDate,
                        fev.getFoodItem().getLabel(),
                        fev.getNutritionItem().servingSize,
                        fev.getPortionSize(),
                        fev.getNutritionItem().servingUnit,
                        fev.getNutritionItem().calories,
                        fev.getNutritionItem().fats,
                        sessionId,
                        isTagged,
                        new Date(),
                        tempId,
                        SyncStatus.NEVER_SYNCED
                );
                if (isTagged) {
                    Point tagLocation = ((ImageTagView) fev).getLocation();
                    double scaledX = tagLocation.x * scale;
                    double scaledY = tagLocation.y * scale;
                    // Multiplying by 100, rounding and dividing by 100 keeps two decimals. With
                    // scale 1.3333, x=100 gives 133.333, then 13333.33, which rounds to 13333 and
                    // is stored as 133.33.
                    scaledX *= 100;
                    scaledX = Math.round(scaledX);
                    scaledX = scaledX / 100;
                    scaledY *= 100;
                    scaledY = Math.round(scaledY);
                    scaledY = scaledY / 100;
                    fi.setXCoordinate(scaledX);
                    fi.setYCoordinate(scaledY);
                }
                // Each row is inserted as soon as it is built, so a later JSON failure does not
                // undo these inserts.
                FoodTrackDatabase.getInstance(getApplicationContext()).insertFoodInfo(fi);
                foodInfoList.add(fi);
            }

            JSONArray foodItemsConsumed = new JSONArray();

            for (FoodInfo foodInfo : foodInfoList) {
                try {
                    // getString returns null when no user URI is stored, and that null is passed
                    // to toJson as is.
                    String userResourceUri = getApplicationContext().getSharedPreferences("FoodTrack", MODE_PRIVATE)
                            .getString("user_resource_uri", null);
                    foodItemsConsumed.put(foodInfo.toJson(userResourceUri));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            String location = "";
            SharedPreferences sharedPref = getSharedPreferences("FoodTrack", MODE_PRIVATE);
            // If no location has been saved, this defaults to an empty string.
            location = sharedPref.getString("location", "");
            try {
                JSONObject mixpanelData = new JSONObject();
                // These totals come from the last Next click, so they match the values passed to
                // StatisticsActivity.
                mixpanelData.put("totalCalories", totalCalories);
                mixpanelData.put("totalFats", totalFats);
                mixpanelData.put("foodItemsConsumed", foodItemsConsumed);
                mixpanelData.put("location", location);
                FoodUtils.getMixpanel(getApplicationContext()).track("Tracked Food", mixpanelData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The totals are zeroed after the event is sent; then the sync is started and
            // RESULT_OK is passed back before finishing.
            totalCalories = 0;
            totalFats = 0;
            FoodUtils.syncNow(getApplicationContext());
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * actionTag must not be null when this is called.
     */
    protected void showActionBar() {
        actionTag.setActionBarVisibility(true);
    }

    /**
     * Hides the action bar of the current action tag, if there is one, and turns Next back on.
     * Callers run this before clearing actionTag, because it reads that field.
     */
    protected void resetSelection() {
        if (actionTag != null) {
            actionTag.setActionBarVisibility(false);
        }
        nextButton.setEnabled(true);
        nextButton.setClickable(true);
    }

    /**
     * A null except hides every shown bar; otherwise tags are compared with equals and the
     * excepted one is left alone.
     */
    private void hideOtherActionBars(FoodEntryView except) {
        for (int i = 0; i < tagParent.getChildCount(); i++) {
            FoodEntryView fev = (FoodEntryView) tagParent.getChildAt(i);
            if (except == null || !fev.equals(except)) {
                if (fev.isActionBarShown()) {
                    fev.setActionBarVisibility(false);
                }
            }
        }
    }

    /**
     * Reverses onTagEdited: tags handle their own touches again and no longer forward them to the
     * activity.
     */
    private void restoreTagTouch() {
        for (int i = 0; i < tagParent.getChildCount(); i++) {
            FoodEntryView fev = (FoodEntryView) tagParent.getChildAt(i);
            fev.setTouchEnabled(true);
            fev.setOnInterceptListener(null);
        }
    }

    /**
     * focusedTag must be set. The stats panel is shown and its goal bars are animated from that
     * tag's calories and fats, in that order in the array.
     */
    private void showStats() {
        findViewById(R.id.statsRoot).setVisibility(View.VISIBLE);
        double cal = focusedTag.getCalories(), fat = focusedTag.getFats();
        FoodUtils.animateGoalBars(getApplicationContext(), findViewById(R.id.statsRoot), new double[]{cal, fat});
    }

    @Override
    public final void onTagEdited(FoodEntryView view) {
        // Every tag, including the edited one, stops handling its own touches and forwards
        // intercepted ones through touchListener to onTouchEvent, so a tap on any tag ends the
        // edit.
        for (int i = 0; i < tagParent.getChildCount(); i++) {
            FoodEntryView fev = (FoodEntryView) tagParent.getChildAt(i);
            fev.setTouchEnabled(false);
            fev.setOnInterceptListener(touchListener);
            if (fev.isActionBarShown()) {
                fev.setActionBarVisibility(false);
            }
        }
        actionTag = view;
        actionTag.select();
        // This bar is shown after the loop, because the loop hid every bar, including this tag's.
        actionTag.setActionBarVisibility(true);
    }

    @Override
    public void onTagDismissed(FoodEntryView v) {
        // resetSelection runs before actionTag is cleared, because it hides that tag's bar.
        resetSelection();
        restoreTagTouch();
        actionTag = null;
        findViewById(R.id.statsRoot).setVisibility(View.INVISIBLE);
        // With no tags left there is nothing to total, so Next is disabled again.
        if (tagParent.getChildCount() == 0) {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onTagEditFinished(FoodEntryView view) {
        resetSelection();
        restoreTagTouch();
        actionTag = null;
        // showStats reads focusedTag, which onTagSelected must already have set.
        showStats();
    }

    /**
     * Hides the action bars of all other tags when a tag gets selected
     */
    @Override
    public final void onTagFocusChanged(FoodEntryView view, boolean selected) {
        if (selected) {
            hideOtherActionBars(view);
        }
    }

    @Override
    public final void onTagSelected(FoodEntryView v) {
        // Compared by reference, so repeated selections of the same tag do nothing.
        if (focusedTag != v) {
            focusedTag = v;
            for (int i = 0; i < tagParent.getChildCount(); i++) {
                FoodEntryView fev = (FoodEntryView) tagParent.getChildAt(i);
                // Every other tag is deselected, while v keeps its own state.
                if (v != null && !fev.equals(v)) {
                    fev.deselect();
                }
            }

            hideOtherActionBars(v);
            // Stats appear only for a tag in mode 2; in other modes the panel stays as it was.
            if (v.getMode() == 2) {
                showStats();
            }
        }
    }

    @Override
    public final void onNewItemRequested(FoodEntryView v) {
        Context context = getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.newitem_dialog, null);
        final EditText et = (EditText) dialogView.findViewById(R.id.etNewItem);
        // The dialog is built on the activity as its context, whereas the layout was inflated with
        // the application context.
        final Dialog dialog = new Dialog(this, R.style.InfoDialog);
        dialog.setContentView(dialogView);
        dialog.show();
        // The listeners are attached after show. Both receive the tag v, so OK can dismiss it and
        // Cancel can return focus to its name field.
        dialogView.findViewById(R.id.btnOk).setOnClickListener(new AddItemOkListener(this, dialog, et, v));
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(new AddItemCancelListener(this, dialog, v));
        // The field is prefilled with what the user has already typed in the tag's name field.
        et.setText(v.nameView.getText());
        et.requestFocus();
        // Posting the runnable makes the keyboard request run after the focus request has been
        // handled.
        et.post(new ShowKeyboardRunnable(this, et));
    }

    @Override
    protected void onDestroy() {
        if (cursor != null) {
            cursor.close();
        }
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (cursor != null) {
            cursor.close();
        }
        super.onPause();
    }

    protected final CursorAdapter createAdapter() {
        // Searches with an empty query. The result is kept in cursor so that onPause and onDestroy
        // can close it.
        cursor = FoodTrackDatabase.getInstance(getApplicationContext()).searchFoods("");
        FoodTrackDatabase.getInstance(getApplicationContext()).searchFoods("").close();
        return new FoodSuggestionAdapter(getApplicationContext(), cursor, 2);
    }
}
