/*
 * Shows two swipeable statistics pages, calories then fats, for the meal passed in the starting
 * Intent. onCreate builds both StatisticsFragment instances, pages them through a ViewPager, swaps
 * in a fixed-duration scroller, then fills each fragment with the meal amount, the day's total and
 * the stored goal. The day's totals come from AppDataHelper.getDailyTotals for the meal's date
 * plus the meal itself. Arrow buttons inside the fragments call back into onClick to move between
 * pages, and Done or Back close the screen with RESULT_OK or RESULT_CANCELED.
 */
package com.alveren.foodtrack;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alveren.foodtrack.screens.StatisticsFragment;
import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FragmentListAdapter;
import com.alveren.foodtrack.view.FixedDurationScroller;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class StatisticsActivity extends FragmentActivity implements
		View.OnClickListener {

	public static final String TAG = StatisticsActivity.class.getSimpleName();

	/**
	 * Both fields share one class: the first page is set up for calories and the second for fats,
	 * entirely in onCreate.
	 */
	private StatisticsFragment caloriesFragment;
	private StatisticsFragment fatFragment;
	
	private ViewPager pager;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.statistics_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		List<Fragment> fragments = new Vector<Fragment>();
		
		// The fragments are created before the adapter so the same objects can be paged and then
		// configured below.
		caloriesFragment = (StatisticsFragment) Fragment.instantiate(this, StatisticsFragment.class.getName());
		fatFragment = (StatisticsFragment) Fragment.instantiate(this, StatisticsFragment.class.getName());
		
		//Fragments
		fragments.add(caloriesFragment);
		fragments.add(fatFragment);
		
		//Adapter
		FragmentListAdapter pageAdapter= new FragmentListAdapter(getSupportFragmentManager(), fragments);
		
        pager = (ViewPager)super.findViewById(R.id.pager);
        pager.setAdapter(pageAdapter);
        // The listener gets the same list the adapter pages, so a selected position indexes the
        // matching fragment.
        pager.setOnPageChangeListener(new StatisticsPageListener(this, fragments));
        
		// Replace the pager's scroller through reflection
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);		
		    FixedDurationScroller scroller = new FixedDurationScroller(pager.getContext(), new DecelerateInterpolator());
		    mScroller.set(pager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}

		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(R.string.title_stats_screen);

		ImageButton doneBtn = (ImageButton) findViewById(R.id.btnDone);
		doneBtn.setVisibility(View.VISIBLE);
		doneBtn.setOnClickListener(new DoneClickListener(this, doneBtn));

		ImageButton backBtn = (ImageButton) findViewById(R.id.btnBack);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(new BackClickListener(this));

		Intent intent = getIntent();
		// total_calories and total_fats are the current meal's amounts; a missing extra counts as
		// 0.0.
		double currentCalories = intent.getDoubleExtra("total_calories", 0.0);
		double currentFats = intent.getDoubleExtra("total_fats", 0.0);

		String sDate = intent.getStringExtra("FoodTagDate");
		// kk is the hour from 1 to 24, and Locale.US keeps parsing independent of the device
		// locale. An unparsable date falls back to the current time and is logged.
		SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy kk:mm:ss", Locale.US);
		Date consumedDate;
		try {
			consumedDate = formatter.parse(sDate);
		} catch (ParseException e) {
			consumedDate = new Date();
			Log.e("FoodTrack", "Failed to parse date "+sDate);
		}

		SharedPreferences prefs = getSharedPreferences("FoodTrack", MODE_PRIVATE);
		// A missing goal reads as 0.
		int calorieGoal = prefs.getInt("calories_goal", 0);
		int fatsGoal = prefs.getInt("fats_goal", 0);
		
		double[] dailyTotals = AppDataHelper.getDailyTotals(getApplicationContext(), consumedDate);

		// Index 0 holds calories and 1 fats; the meal is added to the stored day, so 1200 stored
		// calories plus a 300-calorie meal gives consumedToday 1500 while mealConsumed stays 300.
		dailyTotals[0] += getIntent().getDoubleExtra("total_calories", 0.0);
		dailyTotals[1] += getIntent().getDoubleExtra("total_fats", 0.0);
		double consumedCalories = dailyTotals[0];
		
		caloriesFragment.setMealConsumed(currentCalories);
		caloriesFragment.setConsumedToday(consumedCalories);
		caloriesFragment.setDailyTarget(calorieGoal);
		caloriesFragment.setUnit("cal");		
		caloriesFragment.setPieColor(getResources().getColor(R.color.cal_green));
		caloriesFragment.setDayBarColor(getResources().getColor(R.color.cal_dark_green));
		// Only the calories page, the first, is marked ready and gets the right-arrow listener;
		// the fats page gets the left one, so each arrow points toward the other page.
		caloriesFragment.setReady(true);
		caloriesFragment.setRightClickListener(this);
		
		double consumedFats = dailyTotals[1];
		
		fatFragment.setMealConsumed(currentFats);
		fatFragment.setConsumedToday(consumedFats);
		fatFragment.setDailyTarget(fatsGoal);
		fatFragment.setUnit("fat g");		
		fatFragment.setPieColor(getResources().getColor(R.color.fat_orange));
		fatFragment.setDayBarColor(getResources().getColor(R.color.fat_dark_orange));
		fatFragment.setReady(false);
		fatFragment.setLeftClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		// Each arrow moves the pager one page in its direction.
		switch (v.getId()) {
		
		case R.id.llBtnStatsLeft:			
			pager.arrowScroll(ViewPager.FOCUS_LEFT);
			break;
			
		case R.id.llBtnStatsRight:
			pager.arrowScroll(ViewPager.FOCUS_RIGHT);
			break;
		}
		
	}

}
