/*
 * Holds shared constants: the simple class names of four screen fragments and SettingsActivity,
 * plus a default calorie value of 800 and a flag starting false. Those last two are non-final
 * statics, so any code can change them process-wide.
 */
package com.alveren.foodtrack;

import com.alveren.foodtrack.screens.DailyTipsFragment;
import com.alveren.foodtrack.screens.HomeFragment;
import com.alveren.foodtrack.screens.JournalFragment;
import com.alveren.foodtrack.screens.WeeklyReportFragment;

public final class TagConstants {

	public static final String homeClassName = HomeFragment.class
			.getSimpleName();
	public static final String journalClassName = JournalFragment.class
			.getSimpleName();
	public static final String weeklyReportClassName = WeeklyReportFragment.class
			.getSimpleName();
	public static final String dailyTipsClassName = DailyTipsFragment.class
			.getSimpleName();
	public static final String settingsClassName = SettingsActivity.class
			.getSimpleName();
	
    public static double defaultCalories = 800d;
    public static boolean enabledFlag = false;

}
