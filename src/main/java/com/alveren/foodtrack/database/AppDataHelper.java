/*
 * Static helpers that link the food database, the private "FoodTrack" preferences and the app's
 * content provider. Daily totals scale each entry by portion over base unit. recomputeAverages
 * groups recent entries by day through accumulateNutrients, findDatesBelow and averageExcluding,
 * then stores the averages and UP/DOWN/NO_TRENDS trends at most once a day, unless
 * requestRecompute has set the force flag. For tips, getDailyTip picks the next tip from a stored
 * counter, recordTipShown advances that counter and writes a notification row, and getPreviousTips
 * walks back over tips already shown. The class also derives calorie goals and BMI from profile
 * settings, loads a key and cipher from an asset, and reads notifications and marks them read.
 */
package com.alveren.foodtrack.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.alveren.foodtrack.R;
import com.alveren.foodtrack.TagConstants;
import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.provider.FoodTrackContentProvider;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class AppDataHelper {
	
	public static final String TAG = AppDataHelper.class.getSimpleName();
	
	
	/**
	 * Sums the calories and fats of every entry logged for the given date and returns them as
	 * {calories, fats}.
	 */
	public static double[] getDailyTotals(Context context, Date date) {
		
		FoodTrackDatabase database = FoodTrackDatabase.getInstance(
				context.getApplicationContext());
		
		List lstDetails = 
			database.getFoodInfosByDate(date);
		
		double totalCalories = 0;
		double totalFats = 0;
		
		for (Iterator iterator = lstDetails.iterator(); iterator.hasNext();) {
		
			FoodInfo current = (FoodInfo)iterator.next();
		
			double portion = current.getPortionSize();
		
			double calories = current.getCalories();
			double fats = current.getFats();
			
			// Values are stored per base unit, so a 150 portion of a food listing 200 calories per
			// 100 gives multiplier 1.5 and adds 300. Calories are cut to an int per entry before
			// being added; fats keep their fraction.
			double multiplier = portion / current.getBaseUnit();
			
			//Update the total value
			totalCalories += (int)(calories * multiplier);
			totalFats += (fats * multiplier);
			
		}
		
	Log.i(TAG, "Got total Calories this day : "+totalCalories);
	Log.i(TAG, "Got total Fats this day : "+totalFats);		
		
		return new double[]{totalCalories, totalFats};
	}

	/**
	 * Recomputes only when the last run was not today, when a stored average is missing, or when
	 * the force flag is set. Otherwise calls on the same day return without touching the database.
	 */
	public static void recomputeAverages(Context context) {

				SharedPreferences settings = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		
        		long lastComputedTs = settings.getLong("stats_average_computed_date", -1);
        		int prevCal = settings.getInt("calories_daily_average",-1);
        		int prevFats = settings.getInt("fats_daily_average", -1);
        		
        		
        		boolean forceCompute = settings.getBoolean("KEY_FORCE_COMPUTE", false);	
	
        		Date today = new Date();
        		
        		boolean averagesStale = false;
        		
        		// -1 is the default when no timestamp has ever been stored, so the first call
        		// always recomputes.
        		if (lastComputedTs < 0 || !isSameDay(today, new Date(lastComputedTs))) {
        		
        			averagesStale = true;
        		}
        		
        		// A negative stored average means it was never written. A stored 0, as produced by
        		// an empty window, is not negative, so it does not force a second run on the same
        		// day.
        		if (prevCal < 0 || prevFats < 0) {
        			averagesStale = true;
        		}
        		
        		Log.i(TAG, "Date Last computed, recompute : "+ (new Date(lastComputedTs))+", "+(averagesStale || forceCompute));
        		
        		if (averagesStale || forceCompute) {
        		
        			// Both windows are measured back from now: the recent one runs from 5 days ago
        			// to yesterday, the older one from 6 days ago to 2 days ago.
        			Calendar lastWeekStart = Calendar.getInstance();
        			lastWeekStart.add(Calendar.DAY_OF_MONTH, -5);
        			
        			
        			Calendar crDate = Calendar.getInstance();
        			
        			crDate.add(Calendar.DAY_OF_MONTH, -1);
        			
        			FoodTrackDatabase db = FoodTrackDatabase.getInstance(context.getApplicationContext());
        			
        			List lastWeekList = db.getFoodInfosBetween(lastWeekStart, crDate);
        	
        			// crDate is replaced by a fresh calendar because the first window's end must
        			// not shift the start of the second.
        			crDate = Calendar.getInstance();
        			crDate.add(Calendar.DAY_OF_MONTH, -6);
        			
        			Calendar crEnd = Calendar.getInstance();
        			crEnd.add(Calendar.DAY_OF_MONTH, -2);
        			
        			List lastToLastWeekList = db.getFoodInfosBetween(crDate, crEnd);
        			
        			int[] averages = computeAverageValues(lastWeekList);
        			
        			int calWeekAvg = averages[0];
        			
        			int fatWeekAvg = averages[1];
        			
        			averages = computeAverageValues(lastToLastWeekList);
        			
        			int calWeek2Avg = averages[0];
        			int fatWeek2Avg = averages[1];
        			
        			Log.i(TAG, "Average calories, average fats : "+calWeekAvg+", "+fatWeekAvg);
        			Log.i(TAG, "Previous average calories, average fats : "+calWeek2Avg+", "+fatWeek2Avg);
        			
        			
        			// Each trend compares the recent window with the older one. For example, 1900
        			// against 2000 gives DOWN.
        			String calTrend = computeTrend(calWeekAvg, calWeek2Avg);
        			String fatsTrend = computeTrend(fatWeekAvg, fatWeek2Avg);
        			
        			// We are now done. Set those values to preferences
        			
        			SharedPreferences.Editor editor = settings.edit();
        			
        			editor.putInt("calories_daily_average", calWeekAvg);
        			editor.putInt("fats_daily_average", fatWeekAvg);
        			// Stamping today's time makes later calls today skip the work until
        			// requestRecompute sets the flag again.
        			editor.putLong("stats_average_computed_date", today.getTime());
        			editor.putString("KEY_TREND_CALORIE", calTrend);
        			editor.putString("KEY_TREND_FAT", fatsTrend);
        			
        			//Store the averages of the previous period
        			editor.putInt("prev_calorie_daily_average", calWeek2Avg);
        			editor.putInt("prev_fats_daily_average", fatWeek2Avg);
    				editor.putLong("prev_stats_average_computed_date", today.getTime());
    				// The force flag is cleared in the same commit as the new values, so a forced
    				// run happens once.
    				editor.putBoolean("KEY_FORCE_COMPUTE", false);
    				
        			editor.commit();
        			
        		}
	}

	/**
	 * Compares calendar days by formatting both dates as yyyyMMdd in the default time zone. Times
	 * of day are ignored, so 08:00 and 23:59 on the same date match.
	 */
	private static boolean isSameDay(Date today, Date other) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		
		String day1 = sdf.format(today);
		String day2 = sdf.format(other);
		
		return day1.equals(day2);
	}


	/**
	 * Fills both maps with per-day totals keyed by yyyyMMdd of each entry's creation date. Entries
	 * on the same day add up through addToMap, using the same portion scaling as getDailyTotals.
	 */
	private static void accumulateNutrients(List foodInfos, Map calMap, Map fatsMap) {
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

		for (Iterator iterator = foodInfos.iterator(); iterator
		.hasNext();) {
		
			FoodInfo current = (FoodInfo)iterator.next();
		
			double portion = current.getPortionSize();
		
			double cal = current.getCalories() * (portion / current.getBaseUnit());
			double fats = current.getFats() * (portion / current.getBaseUnit());
			
			addToMap(calMap, sdf.format(current.getDateCreated()), cal);
			addToMap(fatsMap, sdf.format(current.getDateCreated()), fats);
		}
		
	}

	/**
	 * Returns the day keys whose calorie total is at or below the cutoff. The comparison is
	 * inclusive, so a day exactly at the cutoff is also dropped.
	 */
	private static List findDatesBelow(Map calMap, Double cutoff) {

		List out = new ArrayList();
		
		for (Iterator iterator = calMap.entrySet().iterator(); iterator.hasNext();) {
			
			Entry current = (Entry)iterator.next();
			
			if ((Double)current.getValue() <= cutoff) {
				out.add(current.getKey());
				Log.i(TAG, "Excluded date "+current.getKey());
			}
			
		}
		
		return out;
	}

	/**
	 * Averages the values of the days not in datesList. For example, {d1: 1800, d2: 2200, d3: 500}
	 * with d3 excluded gives 2000. An empty map, or one where every day is excluded, returns 0
	 * instead of dividing by zero.
	 */
	private static double averageExcluding(Map valuesByDate, List datesList) {

		Double total = Double.valueOf(0);
		
		int forDays = 0;
		
		for (Iterator iterator = valuesByDate.entrySet().iterator(); iterator.hasNext();) {
			
			Entry current = (Entry)iterator.next();
			
			if (!datesList.contains(current.getKey())) {
				total = total + (Double)current.getValue();
				forDays++;
			}
			
		}
		
		return (forDays > 0) ? (total / forDays) : 0;
	}

	/**
	 * A value of zero or below on either side means no data, so NO_TRENDS is returned. Otherwise
	 * the result is UP when the value rose, DOWN when it fell and NO_TRENDS when it is unchanged.
	 */
	private static String computeTrend(int currentValue, int oldValue) {
		
		String out = null;
		
		if (oldValue <= 0 || currentValue <= 0) {
			// Since one of them is not available cannot compare.. so no trends
			out = "NO_TRENDS";
		} else {
			
			if (oldValue < currentValue) {
				out = "UP";
			} else if (oldValue > currentValue) {
				out = "DOWN";
			} else {
				out = "NO_TRENDS";
			}
			
		}
		
		return out;
	}

	/**
	 * Adds value to the running total for key, or starts the total when the key is new.
	 */
	private static void addToMap(Map crMap, String key,
			double value) {
		crMap.put(key, crMap.containsKey(key) ? value + (Double)crMap.get(key) : value);
	}

	/**
	 * Only sets the flag. The work itself happens on the next recomputeAverages call.
	 */
	public static void requestRecompute(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
	
		SharedPreferences.Editor editor = settings.edit();
		
		//Request to recompute the trend and averages at the next appropriate time
		editor.putBoolean("KEY_FORCE_COMPUTE", true);	
			
		editor.commit();
		
	}

	/**
	 * Precondition: weight, height and age must hold numbers. Their default is an empty string,
	 * and an empty or non-numeric value makes parsing throw NumberFormatException before any goal
	 * is saved.
	 */
	public static void updateCalorieGoals(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		
		Resources resources = context.getResources();
		
		SharedPreferences.Editor editor = settings.edit();
		
		String gender = settings.getString("gender", "");
		String weightStr = settings.getString("weight", "");	
		String heightFeetStr = settings.getString("height_feet", "");
		String heightInchesStr = settings.getString("height_inches", "");
		String ageStr = settings.getString("age", "");	
		String weightGoal = settings.getString("weight_goal", "");
		
		String location = settings.getString("location", "");
		String type2Diabetic = settings.getString("type2_diabetic", "");
		
		double weight = Double.parseDouble(weightStr);
		int heightFeet = Integer.parseInt(heightFeetStr);
		int heightInches = Integer.parseInt(heightInchesStr);
		int age = Integer.parseInt(ageStr);
		
		// Feet and inches are converted to centimetres; 5 ft 10 in gives 152.4 + 25.4 = 177.8 cm.
		double heightCm = heightFeet * 30.48 + 2.54 * heightInches;
		
		double BMR = 0;
		
		// Gender is matched against the localized setting strings. A value matching neither leaves
		// BMR at 0, so both goals end up 0. A male of 70 kg, 177.8 cm and age 30 gets a BMR of
		// about 1709.
		if (gender.equals(resources.getString(R.string.setting_male))) {
			
			BMR = 88.362 + (13.397 * weight) + (4.799 * heightCm) - (5.677*age);
			
		} else if (gender.equals(resources.getString(R.string.setting_female))) {
			BMR = 447.593 + (9.247 * weight) + (3.098 * heightCm) - (4.330*age);
		}
	
		int dailyCalorieNeed = 0;
		
		// Maintaining multiplies BMR by 1.375. Losing also subtracts (0.04 * weight / 0.45) * 3500
		// / 42, which is about 518.5 for 70 kg, so 1709 gives 2350 to maintain and 1831 to lose.
		// Any other goal leaves 0.
		if (weightGoal.equals(resources.getString(R.string.setting_lose_weight))) {
			
			dailyCalorieNeed = (int)((BMR * 1.375) - ( (0.04 * weight/0.45) * 3500 / 42));
			
		} else if (weightGoal.equals(resources.getString(R.string.setting_maintain_weight))) {
			dailyCalorieNeed =(int) (BMR * 1.375);
		}
		
		// Integer division sets the fat limit; 2350 / 40 gives 58.
		int dailyFatLimit = dailyCalorieNeed / 40;
		
		editor.putInt("calories_goal", dailyCalorieNeed);
		
		editor.putInt("fats_goal", dailyFatLimit);
		
		editor.commit();
		
		//As the goals and settings changed, send the updated user profile.
		
		FoodUtils.sendUserProfile(context);
		
		//Log tracking
		
		JSONObject profile = new JSONObject();
		
		// A JSONException is only logged, and the event is still tracked with whatever fields were
		// added before it.
		try {
			
			profile.put("gender", gender);
			profile.put("weight", weight);
			profile.put("age", age);
			profile.put("height_feet", heightFeet);
			profile.put("height_inches", heightInches);
			profile.put("weight_goal", weightGoal);
			profile.put("location", location);
			profile.put("type2_diabetic", type2Diabetic);
			
			
		} catch (JSONException e) {
			
			Log.w(TAG, "Something went wrong with Mixpanel tracking or json"+e);
			
			e.printStackTrace();
		}
		
		FoodUtils.getMixpanel(context).track("Set New Settings", profile);
	
	}
	
	
	/**
	 * Converts height to metres and divides weight by its square. For example, 70 kg at 5 ft 10 in
	 * (1.778 m) gives about 22.1.
	 */
	public static double computeBmi(double weightKg, int heightFeet, int heightInches) {
		
		double heightCm = heightFeet * 30.48 + 2.54 * heightInches;
		
		double bmi = weightKg/Math.pow((heightCm/100),2);
		
		Log.i(TAG,"Computed BMI = "+bmi);
		
		return bmi;
	}
	
	/**
	 * Returns the string decoded from the embedded Base64 constant. It serves as the
	 * transformation for Cipher.getInstance and as the key algorithm name in loadSecretKey.
	 */
	private static String getCipherTransformation() throws UnsupportedEncodingException {
		
		String inTransformationEncode = "QUVTL0NCQy9QS0NTNVBBRERJTkc=";
		
		return new String(Base64Codec.decode(inTransformationEncode), 
							"UTF-8");
		
	}
	
	/**
	 * Reads a 16-byte (128-bit) key from an asset whose name is decoded from an embedded Base64
	 * string. It wraps the whole buffer in a key spec under the algorithm from
	 * getCipherTransformation.
	 */
	public static SecretKey loadSecretKey(Context context) throws IOException {
		
		byte[] bytesKey = new byte[128 >> 3];
		
		String decode = "RFNfU3RvcmU=";
		String assetName = new String(Base64Codec.decode(decode),"UTF-8");
		
		InputStream inStream = context.getAssets().open(assetName);
		
		inStream.read(bytesKey);
		
		SecretKeySpec keySpec = new SecretKeySpec(bytesKey, 0, bytesKey.length, getCipherTransformation());
	    
		inStream.close();
		
		return keySpec;
	}

	/**
	 * Returns a cipher already set to decrypt mode with a fixed 16-byte IV, so every call with the
	 * same key yields an identically configured cipher.
	 */
	public static Cipher createDecryptCipher(SecretKey key) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		Cipher decryptCipher = Cipher.getInstance(getCipherTransformation());
		
		// all-zero IV
		byte[] ivBytes = new byte[128 >> 3];
		
		decryptCipher.init(Cipher.DECRYPT_MODE, key,
                new IvParameterSpec(ivBytes));
		
		return decryptCipher;
	}
	
	/**
	 * Returns null when a tip was already recorded today or when there are no tips. Nothing is
	 * saved here: the tip only counts as shown once recordTipShown stores its index, so repeated
	 * calls before that return the same tip.
	 */
	public static DailyTip getDailyTip(Context context) {
		
		SharedPreferences settings = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		
		Date today = new Date();
		long lastShownTip = settings.getLong("last_tip_shown_at", -1);
		
		Log.i(TAG, "Last Tips Shown "+lastShownTip);
		
		boolean isTipDue = lastShownTip < 0 || !isSameDay(today, new Date(lastShownTip));
		
		DailyTip shownTip = null;
		
		if (isTipDue) {
			
			// The stored counter is the last index shown, so the next one is counter + 1. With no
			// counter stored (-1) this gives 0, which becomes tip 1.
			int tipToShow = settings.getInt("tip_counter", -1) + 1;
			
			Log.i(TAG, "Tip counter at "+tipToShow);
			
			int num = countTips(context, FoodTrackContentProvider.tipUri);
			
			Log.i(TAG, "Num of tips "+num);
			
			if (num != 0) {
			
				int tipId = 1;
				
				if (tipToShow <= 0) {
					tipToShow = 1;
				} else {
					// Row ids wrap over the tip count while the index keeps growing. With 10 tips,
					// index 13 reads row 3, but the DailyTip still carries 13.
					tipId = ((tipToShow-1) % num) + 1;
				}
				
				Log.i(TAG, "tipId: "+tipId);
				
				
				Uri contentUri = ContentUris.withAppendedId(FoodTrackContentProvider.tipUri, tipId);
				
				Log.i(TAG, "Content uri "+contentUri);
					
				// Reads the tip column of the single row addressed by the id-appended URI.
				Cursor cursor = context.getContentResolver().query(contentUri, null, "" , null, null);
				
				cursor.moveToFirst();
				
				String text = cursor.getString(cursor.getColumnIndex("tip"));
				
				if (cursor != null) {
					cursor.close();
				}
				
				shownTip = new DailyTip(tipToShow, text);
				
				// The URI is kept so that recordTipShown can link the notification back to this
				// tip row.
				shownTip.uri = contentUri;
				
			}
		
		}
		
		return shownTip;
	}

	/**
	 * Asks the provider for count(*) and reads it from the first column of the first row.
	 */
	public static int countTips(Context context, Uri crUri) {
		
		Log.i(TAG, "Tip uri "+crUri);
		
		Cursor cursor = context.getContentResolver().query(crUri, new String[]{"count(*) AS count"} , null , null, null);
		
		cursor.moveToFirst();
		
		int num =  cursor.getInt(0);
		
		if (cursor != null) {
			cursor.close();
		}
		
		return num;
	}

	/**
	 * After this, getDailyTip returns null until the day changes and then continues from index +
	 * 1. The notification is created with both its created and read times set to now.
	 */
	public static void recordTipShown(Context context, DailyTip dailyTip) {
		SharedPreferences settings = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong("last_tip_shown_at", (new Date()).getTime());
		editor.putInt("tip_counter", dailyTip.index);
		editor.commit();
		
		createNotification("Daily Tip #"+dailyTip.index, dailyTip.uri, context, new Date(), new Date(), NotificationType.TIP);
		
	}

	/**
	 * Lists tips already shown, newest first, labelled with their running index, and covers at
	 * most one full cycle of the tip table.
	 */
	public static List getPreviousTips(Context context) {
		
		List tipList = new ArrayList();
		
		SharedPreferences settings = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		
		int tipToShow = settings.getInt("tip_counter", -1);
		
		if (tipToShow >= 0) {
			
				int num = countTips(context, FoodTrackContentProvider.tipUri);
			
			if (num > 0) {
			
				// Rows are read in ascending _ID order. With 10 tips and counter 13, maxTipShown
				// is 3 and span is 1, so the first loop reads positions 2, 1, 0 as tips 13, 12,
				// 11.
				int maxTipShown = (tipToShow % num);
				
				Log.i(TAG, "maxTipShown: "+maxTipShown);
				
				int span = tipToShow / num;
				
				Cursor cursor = context.getContentResolver().query(FoodTrackContentProvider.tipUri, null, "" , new String[]{}, "_ID ASC");
				
				cursor.moveToPosition(maxTipShown);
				
				//You are now at one position ahead
				while(cursor.moveToPrevious()) {
					
					String text = cursor.getString(cursor.getColumnIndex("tip"));
					
					tipList.add(new DailyTip(tipToShow, text));
					
					tipToShow--;
					
				}
				
				// Once at least one full cycle has passed, the walk continues from the last row:
				// positions 9 down to 3 become tips 10 to 4. When the counter is a multiple of the
				// count, such as 10, the first loop reads nothing and this loop yields all ten.
				if ((span > 0)) {
					
					cursor.moveToPosition(num);
					
					while(cursor.moveToPrevious() && (cursor.getPosition() >= maxTipShown)) {
						
						String text = cursor.getString(cursor.getColumnIndex("tip"));
					
						tipList.add(new DailyTip(tipToShow, text));
						
						tipToShow--;
						
					}
				
				}
				
				if (cursor != null) {
					cursor.close();
				}
			}
			
		}
		
		return tipList;
	}
	
	
	/**
	 * Builds per-day totals and drops every day whose calories are at or below
	 * TagConstants.defaultCalories. Those days are also removed from the fat average. The rest are
	 * averaged and cut to ints. An empty list returns {0, 0}, which computeTrend treats as no
	 * data.
	 */
	public static int[] computeAverageValues(List foodItemList) {
		
		HashMap calMap = new HashMap();
		HashMap fatsMap = new HashMap();
		
		accumulateNutrients(foodItemList, calMap, fatsMap);
		
		List forbiddenDates = findDatesBelow(calMap, Double.valueOf(TagConstants.defaultCalories));
		
		int[] average = new int[]{(int)averageExcluding(calMap, forbiddenDates), (int)averageExcluding(fatsMap, forbiddenDates)};
		
		return average;
		
	}
	
	/**
	 * Inserts one notification row. date_read is written only when whenRead is given, so rows
	 * without it are the unread ones. The created time falls back to now, and the type is stored
	 * as its code, which getNotifications turns back with NotificationType.fromCode.
	 */
	public static void createNotification(String text, Uri detailContentUri, Context context, Date whenRead, Date when, NotificationType crType) {
		
		// Using the content provider create a row on the notification uri
		ContentValues contentValues = new ContentValues();
	
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		contentValues.put("date_created", sdf.format(when != null ? when : (new Date())));
		
		contentValues.put("notification_text", text);
		
		contentValues.put("type", crType.getCode());
		
		if (whenRead != null) {
			contentValues.put("date_read", sdf.format(whenRead));
		}
		
		if (detailContentUri != null) {
			contentValues.put("content_uri", detailContentUri.toString());
		}
		
		// insert the notification row
		Uri afterNotification = context.getContentResolver().insert(FoodTrackContentProvider.notificationUri, contentValues);
		
		Log.i(TAG,"URI of notification created "+afterNotification.toString());
		
		
	}

	/**
	 * Returns the latest notifications as a list of FoodListItem.
	 */
	
	public static List getNotifications(Context context) {
		
		
		// Get the cursor from the content provider
		Cursor cursor = 
			context.getContentResolver().query(
					FoodTrackContentProvider.notificationUri, 
					null, "" , new String[]{}, "date_created DESC  LIMIT 8");

		// Position the cursor before the first row
		cursor.moveToPosition(-1);
	
		//Loop over the cursor and create list item
		
		 List notificationList = new ArrayList();
		

		// Parses the timestamps written by createNotification and markNotificationRead. A value
		// that fails to parse is logged and leaves that date null.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.US);
		
		 // The sort string carries a LIMIT clause, so at most the eight newest rows by creation
		 // time arrive here.
		 while (cursor.moveToNext()) {
		
			 String text = cursor.getString(cursor.getColumnIndex("notification_text"));
			 String uri = cursor.getString(cursor.getColumnIndex("content_uri"));
			 String createdStr = cursor.getString(cursor.getColumnIndex("date_created"));
			 String readStr = cursor.getString(cursor.getColumnIndex("date_read"));
			 int type = cursor.getInt(cursor.getColumnIndex("type"));
			 int id = cursor.getInt(cursor.getColumnIndex("_id"));
			 
			 Uri contentUri = (uri != null) ? Uri.parse(uri) : null;
			
			 Date createdDate = null;
			 
			 if ((createdStr != null) && !("".equals(createdStr))) {
			 
				 try {
					
					createdDate = sdf.parse(createdStr);
				
				} catch (ParseException e) {
					Log.e(TAG, "Error parsing date created for notification");
					e.printStackTrace();
				}
			 
			 }
			
			 Date readDate = null;
			 
			 // A null or empty read date leaves readDate null, which marks the item as unread.
			 if ((readStr != null) && !("".equals(readStr))) {
			 
				 try {
					
					readDate = sdf.parse(readStr);
				
				} catch (ParseException e) {
					Log.e(TAG, "Error parsing date read for notification");
					e.printStackTrace();
				}
				 
			 }
				 
			 
			 
			 NotificationType notType = NotificationType.fromCode(type);
			 
			 FoodListItem current = new FoodListItem(createdDate, text, contentUri, readDate, notType);
			 
			 // The row id is kept so that markNotificationRead can later update this exact row.
			 current.id = id;
			 
			 notificationList.add(current);
		 }
		 
		 if (cursor != null) {
			 cursor.close();
		 }
		
		 return notificationList;
	}

	/**
	 * Stamps the current time as date_read on the row with the given _id. An id with no matching
	 * row changes nothing.
	 */
	public static void markNotificationRead(Context context,
			int notificationId) {
		
		ContentValues cv = new ContentValues();
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		
		cv.put("date_read", sdf.format(new Date()));
		
		context.getContentResolver().update(FoodTrackContentProvider.notificationUri, cv, "_id= ? ", new String[]{String.valueOf(notificationId)});
		
	}


	
}
