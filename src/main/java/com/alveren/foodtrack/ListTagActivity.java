/*
 * Tagging screen where foods are entered as rows of a scrolling list instead of on a photo.
 * onCreate adds a first ListTagView row, prefills it from an optional "foodItem" extra and parses
 * an optional "FoodTagDate" extra into foodTagDate. The add button starts hidden, reappears when
 * the selection is reset and hides again when the action bar shows. Pressing it disables Next,
 * hides the stats and inserts a new empty row at the top.
 */
package com.alveren.foodtrack;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alveren.foodtrack.database.FoodSuggestionAdapter;
import com.alveren.foodtrack.database.SpinnerItem;
import com.alveren.foodtrack.view.FoodEntryView;
import com.alveren.foodtrack.view.ListTagView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ListTagActivity extends FoodTagActivity {
	private ScrollView scrollView;		
	private TextView addButton;
	
	@Override protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.list_tag_screen);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
   		addButton = (TextView) findViewById(R.id.btnAdd);
		super.onCreate(savedInstanceState);
    
		TextView titleText = (TextView) findViewById(R.id.tvTitle);		
		titleText.setText(R.string.title_list_tag_screen);

		nextButton.setVisibility(View.VISIBLE);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new ListTagTouchListener(this));
		 
		Intent intent = getIntent();
		SpinnerItem foodItem = (SpinnerItem) intent.getSerializableExtra("foodItem");
		// The row must exist before the foodItem extra is applied to actionTag below.
		addNewTag();
		String dateString = intent.getStringExtra("FoodTagDate");
		// The pattern is day-month-year with 24-hour kk hours (1 to 24). An unparseable string
		// falls back to the current time, and a missing extra leaves foodTagDate unchanged.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy kk:mm:ss", Locale.US);
		if (dateString != null) {
			Date date = null;
			try {
				date = formatter.parse(dateString);
			} catch (ParseException e) {
				date = new Date();
				Log.e("FoodTrack", "Failed to parse date " + dateString);
			}
			foodTagDate = date;
		}
		if (foodItem != null) {
			actionTag.setFoodItem(foodItem);
		}
		
		// Start with the add button hidden
		addButton.setVisibility(View.GONE);
		
		// Listen for click
		addButton.setOnClickListener(this);
	}
	
	private void addNewTag() {			
		FoodSuggestionAdapter listAdapter = (FoodSuggestionAdapter) createAdapter();
		actionTag = new ListTagView(getApplicationContext(), this, listAdapter);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		// Index 0 puts each new row at the top of tagParent, above the rows already entered.
		tagParent.addView(actionTag, 0, lparams);		
	}
		
	@Override final protected void showActionBar() {
		super.showActionBar();
		addButton.setVisibility(View.GONE);
	}

	@Override final protected void resetSelection() {
		super.resetSelection();
		addButton.setVisibility(View.VISIBLE);
	}
	
	@Override public void onClick(View v) {
	   	super.onClick(v);
	    switch(v.getId()) {
		case R.id.btnAdd:
			// Next stays disabled and the stats are hidden while a new row is edited; focusedTag
			// is cleared so no earlier row counts as selected.
			nextButton.setEnabled(false);			
			nextButton.setClickable(false);
			findViewById(R.id.statsRoot).setVisibility(View.INVISIBLE);
			focusedTag = null;
			addNewTag();
			showActionBar();
			break;
	    }
	}

	@Override final public void onTagDismissed(FoodEntryView itemView) {
		super.onTagDismissed(itemView);
	}	

	@Override final public void onTagEditFinished(FoodEntryView itemView) {
		super.onTagEditFinished(itemView);
		// The add button takes the finished row's height so it fills the same slot.
		addButton.setHeight(itemView.getHeight());
	}
}
