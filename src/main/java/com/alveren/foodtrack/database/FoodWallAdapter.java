/*
 * Shows each food group as a list row with a square thumbnail, the food names joined by commas,
 * and the group's total calories and fat. Rows are recycled through a holder stored in the view
 * tag. Totals are worked out again on every getView call by scaling each item's per-base-unit
 * values by portion size over base unit.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.R;

import java.io.File;
import java.util.List;

public final class FoodWallAdapter extends ArrayAdapter<FoodGroup>{
	Context context;
	int layoutResId = R.layout.foodwall_item;
	/**
	 * getView reads groups from this array by position rather than through getItem.
	 */
	FoodGroup groups[] = null;
	
	public FoodWallAdapter(Context context, FoodGroup[] groups) {
		super(context, R.layout.foodwall_item, groups);
		this.context = context;
		this.groups = groups;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		FoodWallViewHolder holder = null;
		View row = convertView;

		// Only a newly inflated row looks up its child views; a recycled row reuses the holder
		// stored in its tag.
		if(row == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(layoutResId, parent, false);
			holder = new FoodWallViewHolder();
			holder.icon = (ImageView)row.findViewById(R.id.imgIcon);
			holder.tags = (TextView)row.findViewById(R.id.foodtags);
			holder.nutrients = (TextView)row.findViewById(R.id.nutrients);
			row.setTag(holder);
		} else {
			holder = (FoodWallViewHolder)row.getTag();
		}
		FoodGroup fg = groups[position];
		
		//Load the image
		if (fg.hasImage()) {
			ImageInfo ii = fg.getImage();
			File f = new File (ii.getImagePath());
			int rotation = ii.getRotation();
			Bitmap bmp = FoodUtils.createSquareThumbnail(f, 200);
			// The bitmap is rotated only when the stored angle is non-zero, so upright images skip
			// making a second bitmap.
			Bitmap rotated = rotation != 0 ? FoodUtils.rotateBitmap(bmp, rotation) : bmp;
			holder.icon.setImageBitmap(rotated);
			holder.icon.setVisibility(View.VISIBLE);
			holder.icon.setTag(fg);
		} else {
			// A recycled row may still show another group's picture, so the image is cleared;
			// INVISIBLE keeps its space in the layout.
			holder.icon.setImageDrawable(null);
			holder.icon.setVisibility(View.INVISIBLE);
		}
		
		//Load the text and set its properties
		double calories = 0;
		double fats = 0;
		List<FoodInfo> fis = fg.getFoodInfos();
		for(FoodInfo fi: fis) {
			double amount = fi.getPortionSize();
			// Example: 250 cal per base of 100 with a portion of 150 adds 250 × 1.5 = 375.
			calories += fi.getCalories()*(amount/fi.getBaseUnit());
			fats += fi.getFats()*(amount/fi.getBaseUnit());
		}
		
		String nutrients = FoodUtils.formatWhole(calories) + " cal, " + FoodUtils.formatOneDecimal(fats) + " fat g";
		holder.nutrients.setText(nutrients);
		
		String tagList = joinFoodNames(fg.getFoodInfos());
		holder.tags.setText(tagList);
		
		return row;
	}
	
	/**
	 * Separates a list of food item names with a comma
	 */
	private static String joinFoodNames(List<FoodInfo> fis) {
		// For names A, B and C, the loop appends "A, " and "B, " and the last name is added with
		// no separator, giving "A, B, C"; an empty list gives "".
		int size = fis.size();
		StringBuffer sb = new StringBuffer();
		if (size > 0) {
			for (int index=0; index < size-1; index++) {
				FoodInfo fi = fis.get(index);
				sb.append(fi.getFoodName() + ", ");
			}
			sb.append(fis.get(size-1).getFoodName());
		}
		return sb.toString();
	}
	
	/**
	 * Reorders the groups oldest first; ArrayAdapter.sort also notifies the list to redraw when
	 * notify-on-change is left at its default.
	 */
	public final void sortGroupsByDate() {
		this.sort(new FoodGroupDateComparator(this));
	}
}
