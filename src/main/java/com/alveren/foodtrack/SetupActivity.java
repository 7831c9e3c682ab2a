/*
 * Runs first-time setup: while a splash dialog is shown over it, the user moves through a
 * ViewFlipper whose page 0 offers Habits login, page 1 holds the profile fields and page 2 the
 * weight goal, with the index tracked in currentPage. Next validates the current page before
 * flipping, and Done validates and saves the profile. Logging in through the authenticator instead
 * skips the profile and only seeds default goals. Either way savePreferences stores a device id,
 * returns RESULT_OK and finishes. Network location updates are requested when that provider is
 * enabled.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.view.SpinnerAutoCompleteTextView;

import java.util.Calendar;
import java.util.UUID;

/*
 * Activity for showing Setup screen
 */
public class SetupActivity extends Activity implements View.OnClickListener {

	public static final String TAG = SetupActivity.class.getSimpleName();

	private ViewFlipper viewFlipper;
	private TextView titleView;
	private ImageButton backButton;
	private ImageButton nextButton;
	private ImageButton doneButton;

	private RadioButton habitsLoginButton;
	private RadioButton skipLoginButton;
	private RadioButton type2YesButton;
	private RadioButton type2NoButton;
	
	private SpinnerAutoCompleteTextView genderField;
	private EditText weightField;
	private EditText ageField;
	private SpinnerAutoCompleteTextView heightFeetField;
	private SpinnerAutoCompleteTextView heightInchesField;
	private LinearLayout weightGoalLayout;
	private SpinnerAutoCompleteTextView weightGoalField;

	/**
	 * Index of the visible ViewFlipper child; it must change in step with every showNext and
	 * showPrevious, because updateNavigation and validateCurrentPage read it instead of the
	 * flipper.
	 */
	private int currentPage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Request location updates from the network provider if it is enabled
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = new LocationListener(this);

        // Updates go to LocationListener with zero minimum time and distance, and only when the
        // network provider is enabled; otherwise nothing is requested.
        boolean networkFlag = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (networkFlag) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
        
		// Tapping the dialog's root view goes to SetupDismissClickListener, cancelling the dialog
		// finishes this activity, and showing it posts DelayedPreloadRunnable 50 ms later.
		final Dialog dialog = new Dialog(this, R.style.SplashDialog);
		dialog.setContentView(R.layout.splash_dialog);
		final View rlSplash = dialog
				.findViewById(R.id.rlSplashDialog);
		
		rlSplash.setOnClickListener(new SetupDismissClickListener(this, dialog));
		dialog.setOnCancelListener(new SetupCancelListener(this));
		dialog.setOnShowListener(new SetupShowListener(this));
		dialog.show();		

		// The dialog has its own window, so requestWindowFeature still comes before any content of
		// this activity, as Android requires.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.setup_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);

		viewFlipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		titleView = (TextView) findViewById(R.id.tvTitle);

		currentPage = 0;

		backButton = (ImageButton) findViewById(R.id.btnBack);
		backButton.setOnClickListener(this);

		nextButton = (ImageButton) findViewById(R.id.btnNext);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(this);

		doneButton = (ImageButton) findViewById(R.id.btnDone);
		doneButton.setOnClickListener(this);
		
		habitsLoginButton = (RadioButton) findViewById(R.id.btnHabitsLogin);		
		habitsLoginButton.setOnClickListener(this);		
		skipLoginButton = (RadioButton) findViewById(R.id.btnSkipLogin);
		skipLoginButton.setOnClickListener(this);
		
		FoodUtils.setupSettingsViews(getApplicationContext(), findViewById(R.id.llSetupScreen));
		
		genderField = (SpinnerAutoCompleteTextView) findViewById(R.id.spGender);
		weightField = (EditText) findViewById(R.id.etWeight);
		ageField = (EditText) findViewById(R.id.etAge);
		heightFeetField = (SpinnerAutoCompleteTextView) findViewById(R.id.spHeightFeet);
		heightInchesField = (SpinnerAutoCompleteTextView) findViewById(R.id.spHeightInches);
		weightGoalLayout = (LinearLayout) findViewById(R.id.llWeightGoal);
		type2YesButton = (RadioButton) findViewById(R.id.btnType2Yes);
		type2YesButton.setOnClickListener(this);
		type2NoButton = (RadioButton) findViewById(R.id.btnType2No);
		type2NoButton.setOnClickListener(this);
		weightGoalField = (SpinnerAutoCompleteTextView) findViewById(R.id.spWeightGoal);
	}

	/**
	 * With saveValues true the profile fields are stored; false is the login path and only seeds
	 * calories_goal 2001 and fats_goal 50 when no calories_goal is stored (the -1 default marks it
	 * missing). Both paths then store device_id, set RESULT_OK and finish, so every call ends the
	 * activity.
	 */
	private void savePreferences(boolean saveValues) {

		SharedPreferences prefs = getSharedPreferences("FoodTrack", MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if (saveValues) {
			String gender = genderField.getText().toString();
			String weight = FoodUtils.getNumericText(weightField);
			String age = FoodUtils.getNumericText(ageField);
			String heightFeet = FoodUtils.getNumericText(heightFeetField);
			String heightInches = FoodUtils.getNumericText(heightInchesField);
			String weightGoal = weightGoalField.getText().toString();
			// The type-2 answer is stored as the string "true" or "false", not as a boolean
			// preference.
			String type2 = type2YesButton.isChecked() ? "true" : "false";

			editor.putString("gender", gender);
			editor.putString("weight", weight);
			editor.putString("age", age);
			editor.putString("height_feet", heightFeet);
			editor.putString("height_inches", heightInches);
			editor.putString("weight_goal", weightGoal);
			editor.putString("type2_diabetic", type2);
			
			Calendar c = Calendar.getInstance(); 
			//Date of the latest weekly report, six days from now
			c.add(Calendar.DATE, 6);
			
			editor.putLong("date_lastest_weekly_report", c.getTimeInMillis());
						
			// Committed before AppDataHelper.updateCalorieGoals runs; the device id below is
			// committed in a second commit.
			editor.commit();

			AppDataHelper.updateCalorieGoals(getApplicationContext());
		}
		else {
			int cal = prefs.getInt("calories_goal", -1);
			if (cal < 0) {
				editor.putInt("calories_goal", 2001);
				editor.putInt("fats_goal", 50);
			}
		}
		

		// device_id is ANDROID_ID, or an empty string when that is null, followed by a fresh
		// random UUID, so each setup run produces a new id even on the same device.
		String uuid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		if (uuid != null) {
			uuid = uuid + "";
		}
		else {
			uuid = "";
		}
		
		uuid += UUID.randomUUID().toString();
        editor.putString("device_id", uuid);        			

		editor.commit();

		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		
		case R.id.btnHabitsLogin:
			// Request code 1 marks the authenticator login; onActivityResult handles only that
			// code.
			habitsLoginButton.setChecked(true);
			startActivityForResult(FoodUtils.createAuthenticatorIntent(this), 1);
			break;
		
		case R.id.btnSkipLogin:
			// Skipping login advances without validation, since page 0 has nothing to check.
			viewFlipper.showNext();
			currentPage++;
			updateNavigation();
			break;
			
		case R.id.btnType2Yes:		
			// Weight and height from the profile page give a BMI; above 23.0 the goal is preset to
			// lose weight and its explanation is filled from HTML, with the adapter detached while
			// the text is set and then restored. The goal row becomes visible for either answer.
			double weight = Double.parseDouble(FoodUtils.getNumericText(weightField));
			int feet = Integer.parseInt(FoodUtils.getNumericText(heightFeetField));
			int inches = Integer.parseInt(FoodUtils.getNumericText(heightInchesField));
			if (AppDataHelper.computeBmi(weight, feet, inches) > 23.0) {
				ArrayAdapter<?> adapter = (ArrayAdapter<?>) weightGoalField.getAdapter();
				weightGoalField.setAdapter(null);
				weightGoalField.setText(getResources().getString(R.string.setting_lose_weight));
				TextView tv = (TextView) weightGoalLayout.findViewById(R.id.tvWeightGoalText);
				tv.setText(Html.fromHtml(getResources().getString(R.string.lose_weight_text)));
				weightGoalField.setAdapter(adapter);
			}
			weightGoalLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.btnType2No:
			weightGoalLayout.setVisibility(View.VISIBLE);
			break;
						
		case R.id.btnBack:
			viewFlipper.showPrevious();
			// Back is not validated; updateNavigation hides the button again at page 0.
			currentPage--;
			updateNavigation();
			break;

		case R.id.btnNext:
			// Pressing Next on the login page counts as skipping login, so the skip radio is
			// checked to match.
			if (currentPage == 0) skipLoginButton.setChecked(true);
			if (validateCurrentPage()) {
				if(getCurrentFocus()!=null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}
				viewFlipper.showNext();
				currentPage++;
				updateNavigation();
			}
			break;

		case R.id.btnDone:
			if (validateCurrentPage()) {
				// savePreferences(true) saves and finishes the activity.
				savePreferences(true);
			}
			break;
		}
	}

	/**
	 * Page 0 is titled for login and later pages count from 1 without it: with three children page
	 * 1 shows "Page 1 of 2", Next and no Done, and page 2 shows "Page 2 of 2" with Done instead of
	 * Next. Back appears at page 1 and hides at page 0. Other pages change no buttons, which
	 * relies on moving one page at a time.
	 */
	final void updateNavigation() {
		if (currentPage == 0) {
			titleView.setText("Habits Login");
		} else {
			titleView.setText("Page " + currentPage + " of "
					+ (viewFlipper.getChildCount() - 1));
		}

		if (currentPage == 1) {
			backButton.setVisibility(View.VISIBLE);
		} else if (currentPage == 0) {
			backButton.setVisibility(View.GONE);
		}

		if (currentPage == (viewFlipper.getChildCount() - 1)) {
			nextButton.setVisibility(View.GONE);
			doneButton.setVisibility(View.VISIBLE);
		} else if (currentPage == (viewFlipper.getChildCount() - 2)) {
			nextButton.setVisibility(View.VISIBLE);
			doneButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns true for page 0, checks the profile on page 1 and the weight goal on page 2, and
	 * returns false for any other index, which also blocks Done there.
	 */
	private boolean validateCurrentPage() {
		boolean valid = true;

		switch(currentPage) {
			case 0: break;
		
			case 1:
				// Ordered checks: the first failure shows one toast and stops. Weight must parse as
				// a number and age as an int.
				if (genderField.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please choose gender", Toast.LENGTH_SHORT).show();
					valid = false;
				} else if (weightField.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter weight", Toast.LENGTH_SHORT).show();
					valid = false;
				} else if (Double.parseDouble(FoodUtils.getNumericText(weightField)) <= 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter valid weight", Toast.LENGTH_SHORT)
							.show();
					valid = false;
				} else if (ageField.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter age", Toast.LENGTH_SHORT).show();
					valid = false;
				} else if (Integer.parseInt(FoodUtils.getNumericText(ageField)) <= 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter valid age", Toast.LENGTH_SHORT).show();
					valid = false;
				} else if (heightFeetField.length() == 0
						|| heightInchesField.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please enter height", Toast.LENGTH_SHORT).show();
					valid = false;
				}
				break;
				
			case 2:
				if (weightGoalField.length() == 0) {
					Toast.makeText(getApplicationContext(),
							"Please choose weight goal", Toast.LENGTH_SHORT).show();
					valid = false;
				}
				break;
				
			default:
				valid = false;
				break;
		}	
		
		return valid;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		
		case 1:
			// A successful login runs savePreferences(false), which seeds default goals, stores
			// the device id and finishes without the profile pages; then a sync starts. A failed
			// or cancelled login unchecks the radio so the user can choose again.
			if (resultCode == Activity.RESULT_OK) {
				savePreferences(false);
				FoodUtils.syncNow(getApplicationContext());
			}
			else {
				habitsLoginButton.setChecked(false);				
			}
			break;
		}
	}

}
