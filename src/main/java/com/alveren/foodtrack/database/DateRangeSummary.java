/*
 * Summarises the food entries logged between two dates. generate loads the entries from the
 * database and looks each food up in the content provider's food metadata. It sums portion
 * quantities per food group, collects up to three suggested alternatives, and stores per-day
 * average calories and fats. Results sit in fields read through getters, so generate must run
 * first; until then the maps read as null and the averages as zero. When the range holds no
 * entries, every summary field keeps that default.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.alveren.foodtrack.FoodGroup;
import com.alveren.foodtrack.provider.FoodTrackContentProvider;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DateRangeSummary {
	private static final String TAG = DateRangeSummary.class.getSimpleName();
	private int averageCalories;
	/**
	 * Maps each food entry to its suggested alternative, in insertion order; stays null until a
	 * matched food has a non-null alternative column.
	 */
	private Map alternatives;
	/**
	 * Maps each food group to its summed quantity; stays null until a matched food has a non-null
	 * group tag.
	 */
	Map groupFrequencies;
	private Date startDate;
	private Date endDate;
	private int averageFats;

	public DateRangeSummary(Date startDate, Date endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
		
	}
	
	public void generate(Context context) {
		Calendar startCal = Calendar.getInstance();
		startCal.setTime(startDate);
		
		Calendar endCal = Calendar.getInstance();
		endCal.setTime(endDate);
				
		final FoodTrackDatabase cdb = FoodTrackDatabase.getInstance(context);
		List foodInfos = cdb.getFoodInfosBetween(startCal, endCal);
		
		if (foodInfos.size() != 0) {
			// Sum the food group quantities and collect up to three food alternatives
			final Uri uri = FoodTrackContentProvider.foodMetaUri;
			// names of the foods whose alternative was already looked up
			Set foodNames = new HashSet();
			// Entries are visited in this sorted order, so the sort decides which foods claim the
			// three alternative slots.
			Collections.sort(foodInfos, new FatAmountComparator());
			Cursor foodMatchedCursor = null;
			for(Iterator iterator = foodInfos.iterator(); iterator.hasNext();) {
				FoodInfo foodInfo = (FoodInfo)iterator.next();
				// The previous cursor is closed before the variable is reused; the last one is
				// closed after the loop.
				if(foodMatchedCursor != null)
					foodMatchedCursor.close();
				foodMatchedCursor = context.getContentResolver().query(uri, null, "food_name=?", new String[] {foodInfo.getFoodName()},
					"");

				if (foodMatchedCursor.moveToFirst()) {

					// get the food groups
					int foodGroupTagsIndex = foodMatchedCursor
							.getColumnIndex("food_group_tags");
					if (!foodMatchedCursor.isNull(foodGroupTagsIndex)) {
						String foodGroupTags = foodMatchedCursor
								.getString(foodGroupTagsIndex);
						// Quantity in base units: a portion of 200 with a base unit of 100 adds 2
						// to its group.
						double quantity = foodInfo.getPortionSize() / foodInfo.getBaseUnit();
						FoodGroup foodGroup;
						// An empty tag counts as unclassified; any other tag is parsed as a
						// numeric group id.
						if(foodGroupTags == null || "".equals(foodGroupTags)) {
							foodGroup = FoodGroup.UNCLASSIFIED;
						} else {
						foodGroup = FoodGroup.fromId(Integer
								.parseInt(foodGroupTags));
						}
						if(groupFrequencies == null)
							groupFrequencies = new HashMap();
						double frequency = 0;
						// Repeated foods in the same group add to the running total instead of
						// replacing it.
						if(groupFrequencies.containsKey(foodGroup))
						frequency = ((Double)groupFrequencies.get(foodGroup)).doubleValue();
						groupFrequencies.put(foodGroup, Double.valueOf(frequency + quantity));

					}
					// get the alternative food
					if((alternatives == null || alternatives.size() < 3) && !foodMatchedCursor.isNull(foodMatchedCursor.getColumnIndex("food_alternative"))) {
							String alternative = foodMatchedCursor.getString(foodMatchedCursor.getColumnIndex("food_alternative"));
							String foodName = foodInfo.getFoodName();
							// Each food name is taken once, so repeated entries of one food cannot
							// fill more than one slot.
							if(!foodNames.contains(foodName)) {
					        if (alternatives == null)
					            alternatives = new LinkedHashMap();
					        // An empty alternative is not stored, but the name is still recorded
					        // below. Later entries of that food are then skipped, and the map can
					        // exist yet stay empty.
					        if (!"".equals(alternative)) {
					            alternatives.put(foodInfo, alternative);
					        }
					        foodNames.add(foodName);
					        }
						}			
					} 
			}
			if(foodMatchedCursor != null)
				foodMatchedCursor.close();
			// Compute the average calories and fats per day
			int[] scores = AppDataHelper.computeAverageValues(foodInfos);
			// Index 0 holds the average calories and index 1 the average fats.
			averageCalories = scores[0];
			averageFats = scores[1];
		}
		// Both walks accept a null map, which is what they get when no entries fall in the range.
		printGroups(groupFrequencies);
		printAlternatives(alternatives);
}

	private static void printGroups(Map foodGroups) {
		if (foodGroups != null)
			for (Iterator iterator = foodGroups.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iterator
						.next();
				String groupMessage = "Group " + ((FoodGroup) entry.getKey()).getLabel();
				String frequencyMessage = "Frequency " + entry.getValue();
			}
	}

	private static void printAlternatives(Map alternatives) {
		if (alternatives != null)
			for (Iterator iterator = alternatives.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry entry = (java.util.Map.Entry) iterator
						.next();
				String foodMessage = "Food " + ((FoodInfo) entry.getKey()).getFoodName();
				String alternativeMessage = "Alternative " + (String) entry.getValue();
			}
	}

	public final Date getStartDate() {
		return startDate;
	}

	public final Date getEndDate() {
		return endDate;
	}

	public final int getAverageCalories() {
		return averageCalories;
	}

	public final int getAverageFats() {
		return averageFats;
	}

	public final Map getAlternatives() {
		return alternatives;
	}
}
