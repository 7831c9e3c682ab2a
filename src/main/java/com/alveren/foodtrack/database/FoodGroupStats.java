/*
 * Turns the food group counts that the superclass's generate fills into percentages. The total
 * leaves out UNCLASSIFIED, BEVERAGE and CONDIMENTS, yet those groups still get a share of that
 * total, so the values can add up to more than 100. Groups with no count get 0, and percentages
 * stays null until generate runs with counts present.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.util.Log;

import com.alveren.foodtrack.FoodGroup;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class FoodGroupStats extends DateRangeSummary {

	public static final String TAG = FoodGroupStats.class.getSimpleName();
	
	private Map percentages = null;
	
	public FoodGroupStats(Date start, Date end) {
		super(start, end);
	}

	@Override
	public final void generate(Context context) {
	
		super.generate(context);	
	
		Map foodGroupCount = groupFrequencies;
		
		if (foodGroupCount != null) {
			
			//1) Calculate percentages of each group
			
			Log.i(TAG, "foodGroupCount: "+foodGroupCount.size());
			
			double total = 0;
			
			
			for (Iterator iterator = foodGroupCount.entrySet().iterator(); iterator
			.hasNext();) {
			
				Entry current = (Entry) iterator.next();
				
				// Reference comparison is enough here because the keys are enum constants. For
				// example, FRUIT 3, VEGETABLE 1 and BEVERAGE 2 give a total of 4, so FRUIT is 75%
				// and BEVERAGE 50%.
				if ((current.getKey() != FoodGroup.UNCLASSIFIED)
					&& (current.getKey() != FoodGroup.BEVERAGE)
					&& (current.getKey() != FoodGroup.CONDIMENTS)) {
					total += (Double)current.getValue();
				}
				
			}
			
			// Calculate percentage of each
			
			percentages = new HashMap();
			
			
			for (FoodGroup group : FoodGroup.values()) {
				

				Double freq = (Double)foodGroupCount.get(group);
				
				if (freq == null) {

					percentages.put(group, Double.valueOf(0));
				} else {
					
					Double perc = 100.0 * freq / total;
					
					percentages.put(group, perc);
				}
				
			}	
		
		}
		
	}



	public final Map getPercentages() {
		return percentages;
	}
	
}
