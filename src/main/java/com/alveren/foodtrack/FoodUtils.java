/*
 * Gathers stateless helpers that the screens call directly; none of them keep anything between
 * calls. Several read the "FoodTrack" private preferences, where the device id, goals, profile
 * fields and server identifier used by identifyUser, animateGoalBars and sendUserProfile must
 * already have been written by other code. getAccount is the common gate: identification, sync and
 * the profile upload all start from it and change course when it returns null. formatDecimal and
 * formatOneDecimal pin Locale.US, so they always use a decimal point whatever the device language.
 */
package com.alveren.foodtrack;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alveren.foodtrack.authenticator.AuthenticatorActivity;
import com.alveren.foodtrack.network.NetworkUtilities;
import com.alveren.foodtrack.view.SpinnerAutoCompleteTextView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens: account and sync, analytics, bitmaps, view geometry,
 * the settings fields and number formatting.
 */
public final class FoodUtils {

	private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

	/**
	 * The first account of this app's type, or null when the user has not logged in.
	 */
	public static Account getAccount(Context context) {
		// Only the first matching account is used, so every helper here ignores any second account
		// of this type.
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.alveren.foodtrack");
		return accounts.length > 0 ? accounts[0] : null;
	}

	/**
	 * Names the analytics user by account name, or by device id when there is no account.
	 */
	public static void identifyUser(Context context) {
		Account account = getAccount(context);
		// Without an account, the device id stored in preferences names the analytics user; if
		// none is stored yet, getString's default is passed on.
		getMixpanel(context).identify(account != null ? account.name
			: context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).getString("device_id", ""));
	}

	/**
	 * Asks for a manual, expedited sync of the account.
	 */
	public static void syncNow(Context context) {
		Bundle extras = new Bundle();
		// A manual request is user-initiated and not held back by the auto-sync setting, and an
		// expedited one is run ahead of queued syncs.
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
		extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
		ContentResolver.requestSync(getAccount(context), "com.alveren.foodtrack", extras);
	}

	/**
	 * Calendar days from earlier's date to later's date in the device's zone, negative when
	 * earlier is the later date. A daylight-saving day still counts one.
	 */
	public static int daysBetween(Date later, Date earlier) {
		// Both dates are first moved to local midnight, so times of day cancel out. Dividing by a
		// nominal day and rounding absorbs the 23- or 25-hour days of a daylight-saving change;
		// for example, 23 h / 24 h = 0.958 rounds to 1.
		return (int) Math.round((midnight(later) - midnight(earlier)) / (24.0 * 60 * 60 * 1000));
	}

	private static long midnight(Date date) {
		// Calendar.getInstance uses the device's default time zone, so the result is the start of
		// the local calendar day.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/**
	 * The view's left edge in screen coordinates.
	 */
	public static int getAbsoluteLeft(View view) {
		int[] location = new int[2];
		// getLocationOnScreen fills x at index 0 and y at index 1.
		view.getLocationOnScreen(location);
		return location[0];
	}

	/**
	 * The view's top relative to ancestor, which must contain it.
	 */
	public static int getOffsetTop(View view, View ancestor) {
		int top = 0;
		// Sums each view's top within its parent while climbing, with no scroll offsets, so tops
		// of 10 and 30 give 40. If ancestor is not above view, the walk leaves the view tree and
		// throws.
		for (View v = view; v != ancestor; v = (View) v.getParent()) {
			top += v.getTop();
		}
		return top;
	}

	public static MixpanelAPI getMixpanel(Context context) {
		return MixpanelAPI.getInstance(context, MIXPANEL_TOKEN);
	}

	/**
	 * Reports a food name the user added that is not in the food list.
	 */
	public static void submitNewItem(Context context, String name) {
		JSONObject properties = new JSONObject();
		// A JSONException is only printed; the event is still tracked, then without the name
		// property.
		try {
			properties.put("name", name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		getMixpanel(context).track("Submitted New Item", properties);
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The matrix rotates about the origin, and createBitmap shifts the result so it starts at
		// 0,0. Filtering smooths turns that are not right angles, and the input bitmap is left as
		// it is.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * The centre square of the image, scaled to size by size. Null when the file cannot be
	 * decoded.
	 */
	public static Bitmap createSquareThumbnail(File file, int size) {
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		// Example: a 400x300 image gives side 300 and a left offset of (400 - 300) / 2 = 50, so
		// the crop spans x 50 to 350 over the full height.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
			(bitmap.getHeight() - side) / 2, side, side);
		// Crop and target are both square, so the resize keeps the aspect ratio.
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	public static void saveAsJpeg(Bitmap bitmap, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		// JPEG quality 90 on the 0 to 100 scale; the boolean that compress returns is not used.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * Shows amounts[0] calories and amounts[1] fats as bars sized by their share of the daily
	 * goals, capped at the full width of the bar's parent.
	 */
	public static void animateGoalBars(Context context, View root, double[] amounts) {
		SharedPreferences prefs = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		// Unset goals read as 0. A zero goal makes the ratio infinite, so a positive amount is
		// capped at full width; a zero amount gives NaN, which casts to width 0.
		int[] goals = {prefs.getInt("calories_goal", 0), prefs.getInt("fats_goal", 0)};
		int[] bars = {R.id.tvCaloriesBar, R.id.tvFatsBar};
		String[] units = {" cal", " fat g"};
		for (int i = 0; i < bars.length; i++) {
			TextView bar = (TextView) root.findViewById(bars[i]);
			// The parent must already be measured; before layout its width is 0 and every bar gets
			// width 0.
			int full = ((View) bar.getParent()).getWidth();
			bar.setText(formatWhole(amounts[i]) + units[i]);
			// Example: a 600 px parent with 900 cal of an 1800 goal gives 600 * 900 / 1800 = 300
			// px, and 2700 cal would give 900, capped at 600.
			bar.setWidth((int) Math.min(full * amounts[i] / goals[i], full));
			// The animation is loaded afresh each time, so a second call restarts both bars.
			bar.startAnimation(AnimationUtils.loadAnimation(context, R.anim.scalebar));
		}
	}

	/**
	 * Gives every SpinnerAutoCompleteTextView under root the context and the choices of its
	 * setting.
	 */
	public static void setupSettingsViews(Context context, View root) {
		if (root instanceof SpinnerAutoCompleteTextView) {
			SpinnerAutoCompleteTextView field = (SpinnerAutoCompleteTextView) root;
			int id = field.getId();
			// Any field other than gender, height feet or height inches falls to the weight-goal
			// choices, so a new spinner field needs its own branch here.
			int choices = id == R.id.spGender ? R.array.settings_gender
				: id == R.id.spHeightFeet ? R.array.settings_height_feet
				: id == R.id.spHeightInches ? R.array.settings_height_inches : R.array.settings_weight_goal;
			field.setContext(context);
			field.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_dropdown_item_1line,
				context.getResources().getStringArray(choices)));
		} else if (root instanceof ViewGroup) {
			// The recursion descends through every nested group, so a field at any depth under
			// root is reached.
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				setupSettingsViews(context, ((ViewGroup) root).getChildAt(i));
			}
		}
	}

	public static void disableChildren(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			// Only the descendants are disabled; the group passed in keeps its own enabled state.
			child.setEnabled(false);
			if (child instanceof ViewGroup) {
				disableChildren((ViewGroup) child);
			}
		}
	}

	public static Intent createAuthenticatorIntent(Context context) {
		return new Intent(context, AuthenticatorActivity.class);
	}

	/**
	 * The number at the front of the text: "72 kg" gives "72", "5'" gives "5", " kg" gives "".
	 */
	public static String getNumericText(TextView view) {
		// Splits at the first character that is neither a digit nor a dot and keeps what comes
		// before it; limit 2 stops after that one split. Text that starts with such a character
		// gives "", and "1.2.3x" gives "1.2.3", which is not a valid number.
		return view.getText().toString().split("[^0-9.]", 2)[0];
	}

	public static boolean isOnline(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
			.getActiveNetworkInfo();
		// A null info means there is no active network at all.
		return info != null && info.isConnected();
	}

	/**
	 * With an account, sends gender, age, height in cm and weight in kg to the server on a
	 * background thread; a failure is only printed. Without one, does nothing.
	 */
	public static void sendUserProfile(Context context) {
		final Account account = getAccount(context);
		if (account == null) {
			return;
		}
		// The password is read on the calling thread, before the background thread starts.
		final String password = AccountManager.get(context).getPassword(account);
		final SharedPreferences prefs = context.getSharedPreferences("FoodTrack", Context.MODE_PRIVATE);
		new Thread() {
			@Override
			public void run() {
				try {
					JSONObject profile = new JSONObject();
					// Any stored gender other than the female label, including a missing one, is
					// sent as the male code.
					profile.put("gender", prefs.getString("gender", "").equals(Gender.FEMALE.getLabel())
						? Gender.FEMALE.getCode() : Gender.MALE.getCode());
					// A missing or non-numeric age, height or weight throws NumberFormatException,
					// caught below, so nothing is sent until every field holds a number.
					profile.put("age", Integer.parseInt(prefs.getString("age", "")));
					// Example: 5 ft 5 in gives 5 * 30.48 + 5 * 2.54 = 152.4 + 12.7 = 165.1,
					// rounded to 165 cm.
					profile.put("height", Math.round(Integer.parseInt(prefs.getString("height_feet", "")) * 30.48
						+ Integer.parseInt(prefs.getString("height_inches", "")) * 2.54));
					profile.put("weight", Double.parseDouble(prefs.getString("weight", "")));
					NetworkUtilities.sendUserProfile(prefs.getString("user_server_identifier", ""),
						account.name, password, profile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Up to two decimals, without trailing zeros: 1.0 gives "1" and 0.25 gives "0.25".
	 */
	public static String formatDecimal(double value) {
		// DecimalFormat rounds half-even by default, so 0.125 gives "0.12".
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(value);
	}

	public static String formatOneDecimal(double value) {
		// Always one decimal, with half-up rounding: 2.0 gives "2.0" and 2.25 gives "2.3".
		return String.format(Locale.US, "%.1f", value);
	}

	public static String formatWhole(double value) {
		// Math.round rounds halves toward positive infinity: 2.5 gives "3" and -2.5 gives "-2".
		return String.valueOf(Math.round(value));
	}

	/**
	 * count servings of size in unit, such as "200 g" for (100, 2, "g").
	 */
	public static String formatPortion(double size, int count, String unit) {
		// The product is formatted, not the size, so a size of 1.5 with a count of 3 gives "4.5
		// g".
		return formatDecimal(size * count) + " " + unit;
	}

	/**
	 * Short form of a serving unit for the tag: the text before any comma or bracket, so
	 * "cup, chopped" gives "cup".
	 */
	public static String toPortionCode(String unit) {
		// A unit without a comma or bracket is only trimmed. One that starts with a separator
		// gives an empty code, since the first piece of the split is then empty.
		return unit.split("[,(]")[0].trim();
	}
}
