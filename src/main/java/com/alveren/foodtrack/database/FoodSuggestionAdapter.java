/*
 * Fills autocomplete dropdown rows with food suggestions from a cursor, in one of two layouts
 * chosen by viewType: 2 shows only a name, and 1 shows a name with a nutrient summary. The fats
 * and calories columns hold Base64 text of encrypted values, which are decrypted by a cipher built
 * once in the constructor from the app's stored key. Typed text goes to a FilterQueryProvider if
 * one is set, and otherwise to the database food search. A row whose id column is -1 shows fixed
 * new-item strings from resources instead of its data.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.R;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public final class FoodSuggestionAdapter extends CursorAdapter {
	
	private Context context = null;
	private int viewType;
	/**
	 * Shared by every readRowValues call; if loading the key or cipher fails it stays null, the
	 * decrypt in readRowValues then throws and is caught, and each row shows 0 for fats and
	 * calories.
	 */
	private Cipher cipher;
	private SecretKey secretKey;
	
	/**
	 * Instantiates a new FoodSuggestionAdapter
	 * The adapter needs to know what kind of view hierachy is required - 
	 * one for tags, or one for the quickbar.
	 * @param viewType The type of view required by this adapter
	 */
	public FoodSuggestionAdapter(Context context, Cursor c, int viewType) {
		super(context, c, false);
		// Only the application context is kept, so the background database search does not hold on
		// to the caller's context.
		Context appContext = context.getApplicationContext();
		this.context = appContext;
		this.viewType = viewType;
		//Create decryption key and cipher
		try {
			secretKey = AppDataHelper.loadSecretKey(appContext);
			cipher = AppDataHelper.createDecryptCipher(secretKey);
		} catch (Exception e) {
			Log.e("FoodTrack", "Error fetching key/cipher" +e);
			e.printStackTrace();
		}
	}
	
	@Override
	public final void bindView(View view, Context context, Cursor cursor) {
		bindItemViews(view, context, cursor);
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = null;
		//Keep the scrollbar visible
		parent.setScrollbarFadingEnabled(false);
		//inflate correct layout
		LayoutInflater inflater = LayoutInflater.from(context);
		// If viewType is neither 1 nor 2, no layout is inflated and view stays null.
		switch (viewType) {
		case 2:
			view = inflater.inflate(R.layout.tag_dropdown_item, parent, false);
			break;
		case 1:
			view = inflater.inflate(R.layout.quickbar_dropdown_item, parent, false);
			break;
		}
		//bind the custom views
		bindItemViews(view, context, cursor);
		return view;
	}
	
	/**
	 * Set the appropriate data into each of the fields in the custom view
	 */
	private void bindItemViews(View view, Context context, Cursor cursor) {
		TagViewHolder holderTags = null;
		QuickbarViewHolder holderQuickbar = null;
		switch (viewType) {
		case 2:
			holderTags = new TagViewHolder();
			holderTags.nameView = (TextView)view.findViewById(R.id.itemName);
			String[] values = readRowValues(cursor);
			// An id of -1 shows the new-item text from resources instead of this row's name.
			if(Integer.parseInt(values[0]) == -1) {
				holderTags.nameView.setText(context.getResources().getString(R.string.new_item_text));
			} else {
				holderTags.nameView.setText(values[1]);
			}
			view.setTag(holderTags);
			break;
		case 1:
			holderQuickbar = new QuickbarViewHolder();
			holderQuickbar.nameView = (TextView)view.findViewById(R.id.itemName);
			holderQuickbar.descriptionView = (TextView)view.findViewById(R.id.itemDescription);
			view.setTag(holderQuickbar);
			values = readRowValues(cursor);
			if(Integer.parseInt(values[0]) == -1) {
				holderQuickbar.nameView.setText(context.getResources().getString(R.string.new_item_text_quickbar1));
				holderQuickbar.descriptionView.setText(context.getResources().getString(R.string.new_item_text_quickbar2));
			} else {
				holderQuickbar.nameView.setText(values[1]);
				// Built from calories, fats, portion size and portion label in that order, giving
				// text shaped like "<calories> cal, <fats> fat g per <portion> <label>".
				holderQuickbar.descriptionView.setText(values[6] +
						" cal, " + 
						values[5] + 
						" fat g per " +
						values[3] +
						" " +
						values[4]);
			}
			break;
		}
	}
	
	@Override
	public final Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		Cursor cursor = null;
		if (getFilterQueryProvider() != null) {
			cursor = getFilterQueryProvider().runQuery(constraint);
		} else if (constraint != null) {
			String query = constraint.toString();
			FoodTrackDatabase database = FoodTrackDatabase.getInstance(context);
			cursor = database.searchFoods(query);
		}
		return cursor;
	}
	
	/**
	 * Reads data from a cursor in the correct order of columns as in the database, along
	 * with decryption of secure columns.
	 */
	private String[] readRowValues(Cursor cursor) {
		// Indexes follow the cursor columns: 0 id, 1 name, 2 base, 3 portion size, 4 portion
		// label, 5 fats, 6 calories.
		String[] values = new String[7];
		int id = cursor.getInt(0);
		String foodname = cursor.getString(1);
		int base = cursor.getInt(2);
		double portionsize = cursor.getDouble(3);
		String portionlabel = cursor.getString(4);
		// These start at 0 so that a failed decrypt or parse still gives a usable row.
		double fats = 0.0;
		double calories = 0.0;
		//Read encrypted columns as string and decrypt them
		try {
			String encryptedFats = cursor.getString(5);
			String encryptedCalories = cursor.getString(6);
			byte[] fatsEncrypted = Base64Codec.decode(encryptedFats);
			byte[] caloriesEncrypted = Base64Codec.decode(encryptedCalories);
			// Both decryptions run before either parse, so a failed decrypt leaves both values at
			// 0, while a bad calories string can still leave fats parsed. doFinal resets the
			// cipher, so one instance can be reused for each value.
			byte[] fatsDecrypted = cipher.doFinal(fatsEncrypted);
			byte[] caloriesDecrypted = cipher.doFinal(caloriesEncrypted);
			String fatsDecryptedString = new String(fatsDecrypted, "UTF-8");
			String caloriesDecryptedString = new String(caloriesDecrypted, "UTF-8");
			fats = Double.parseDouble(fatsDecryptedString);
			calories = Double.parseDouble(caloriesDecryptedString);
		} catch(Exception e) {
			Log.e("FoodTrack", "Exception parsing encrypted values " +e);
			e.printStackTrace();
		}
		//Convert everything to strings
		values[0] = Integer.toString(id);
		values[1] = foodname;
		values[2] = Integer.toString(base);
		values[3] = FoodUtils.formatDecimal(portionsize);
		values[4] = portionlabel;
		values[5] = FoodUtils.formatOneDecimal(fats);
		values[6] = FoodUtils.formatWhole(calories);
		return values;
	}
	
	@Override
	public final CharSequence convertToString(Cursor cursor) {
		// Column 1, the food name, is the text placed in the input field when a suggestion is
		// picked.
		return cursor.getString(1);
	}
}
