/*
 * Shows and edits the user's profile kept in the "FoodTrack" preferences, or, once a Habits
 * account exists, offers the system sync settings instead. onCreate builds the title bar, reads
 * the login state and calls populateFields; onClick handles Back, Done and the Habits button;
 * onActivityResult reacts to the login and sync-settings screens. Done validates and saves the
 * profile only when not logged in, then asks AppDataHelper to update calorie goals. Back returns
 * RESULT_CANCELED and the other exits return RESULT_OK.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.view.SpinnerAutoCompleteTextView;

public class SettingsActivity extends Activity implements View.OnClickListener {

	public static final String TAG = SettingsActivity.class.getSimpleName();

	private SharedPreferences prefs;

	private SpinnerAutoCompleteTextView genderField;
	private EditText weightField;
	private EditText ageField;
	private SpinnerAutoCompleteTextView heightFeetField;
	private SpinnerAutoCompleteTextView heightInchesField;
	private SpinnerAutoCompleteTextView weightGoalField;
	private RadioButton habitsLoginButton;
	
	/**
	 * True when FoodUtils.getAccount returns an account; set in onCreate and again after a
	 * successful login, it decides the Habits button's action, the Done path and which fields stay
	 * editable.
	 */
	private boolean loggedIn;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Android requires requestWindowFeature before setContentView adds content, and
		// setFeatureInt can only load the title layout after it, so these three calls must keep
		// this order.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_screen);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		
		super.onCreate(savedInstanceState);

		TextView tv = (TextView) findViewById(R.id.tvTitle);
		tv.setText(R.string.title_settings_screen);
		ImageButton btn = (ImageButton) findViewById(R.id.btnBack);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);
		btn = (ImageButton) findViewById(R.id.btnDone);
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(this);


		loggedIn = FoodUtils.getAccount(getApplicationContext()) != null;

		habitsLoginButton = (RadioButton) findViewById(R.id.btnHabitsLogin);		
		habitsLoginButton.setOnClickListener(this);

		populateFields();

	}

	/**
	 * Does nothing when no view has focus, because the window token is taken from the focused
	 * view.
	 */
	private void hideKeyboard() {
		if(getCurrentFocus()!=null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Looks up the views and reloads them from preferences, so it can run again after login to
	 * switch the screen into its logged-in state. Stored numbers get display suffixes, for example
	 * a weight of "70" shows as "70 kg", and onClick reads the numeric fields back through
	 * FoodUtils.getNumericText rather than their raw text.
	 */
	private void populateFields() {
		genderField = (SpinnerAutoCompleteTextView) findViewById(R.id.spGender);
		weightField = (EditText) findViewById(R.id.etWeight);
		ageField = (EditText) findViewById(R.id.etAge);
		heightFeetField = (SpinnerAutoCompleteTextView) findViewById(R.id.spHeightFeet);
		heightInchesField = (SpinnerAutoCompleteTextView) findViewById(R.id.spHeightInches);
		weightGoalField = (SpinnerAutoCompleteTextView) findViewById(R.id.spWeightGoal);


		prefs = getSharedPreferences("FoodTrack", MODE_PRIVATE);

		genderField.setText(prefs.getString("gender", ""));
		weightField.setText(prefs.getString("weight", "")+ " kg");
		ageField.setText(prefs.getString("age", "")+" years");
		heightFeetField.setText(prefs.getString("height_feet", "")+"'");
		heightInchesField.setText(prefs.getString("height_inches", "")+"\"");
		weightGoalField.setText(prefs.getString("weight_goal", ""));
		
		FoodUtils.setupSettingsViews(getApplicationContext(), findViewById(R.id.llSettingsScreen));
		
		// When logged in, the weight goal row is hidden and the non-sync settings container is
		// passed to FoodUtils.disableChildren.
		if (!loggedIn) {
			habitsLoginButton.setText(getResources().getString(R.string.setting_habits_login));
		} else {
			habitsLoginButton.setText(getResources().getString(R.string.setting_habits_change));
			findViewById(R.id.llWeightGoal).setVisibility(View.GONE);
			
			LinearLayout llNonSyncSettings = (LinearLayout) findViewById(R.id.llNonSyncSettings);
			FoodUtils.disableChildren(llNonSyncSettings);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHabitsLogin:
			// Request code 1 is the authenticator login and 2 the system sync settings;
			// onActivityResult branches on these codes. The radio is checked while the login
			// screen is open and cleared when a result comes back.
			if (!loggedIn) {
				habitsLoginButton.setChecked(true);
				startActivityForResult(FoodUtils.createAuthenticatorIntent(this), 1);				
			} else {
				Intent syncSettingsIntent = new Intent(Settings.ACTION_SYNC_SETTINGS);
				startActivityForResult(syncSettingsIntent, 2);
			}
			break;


		case R.id.btnBack:
			hideKeyboard();
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;

		case R.id.btnDone:
			hideKeyboard();

			// A logged-in user has no editable profile here, so Done returns RESULT_OK without
			// saving anything.
			if (loggedIn) {
				setResult(Activity.RESULT_OK);
				finish();
				break;
			}
			
			String gender = genderField.getText().toString();
			String weight = FoodUtils.getNumericText(weightField);
			String age = FoodUtils.getNumericText(ageField);
			String heightFeet = FoodUtils.getNumericText(heightFeetField);
			String heightInches = FoodUtils.getNumericText(heightInchesField);
			String weightGoal = weightGoalField.getText().toString();
			// Checks run in order and the first failure shows one toast and keeps the screen open;
			// for example an age that reads as 0 gives "Please enter valid age" and nothing is
			// saved. Unlike setup, no type-2 flag is written here.
			if (gender.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please choose gender", Toast.LENGTH_SHORT).show();
			} else if (weight.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter weight", Toast.LENGTH_SHORT).show();
			} else if (Double.parseDouble(weight) <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter valid weight", Toast.LENGTH_SHORT)
						.show();
			} else if (age.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter age", Toast.LENGTH_SHORT).show();
			} else if (Integer.parseInt(age) <= 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter valid age", Toast.LENGTH_SHORT).show();
			} else if (heightFeet.length() == 0 || heightInches.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please enter height", Toast.LENGTH_SHORT).show();
			} else if (weightGoal.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Please choose weight goal", Toast.LENGTH_SHORT).show();
			} else {

				SharedPreferences.Editor editor = prefs.edit();

				editor.putString("gender", gender);
				editor.putString("weight", weight);
				editor.putString("age", age);
				editor.putString("height_feet", heightFeet);
				editor.putString("height_inches",
						heightInches);
				editor.putString("weight_goal", weightGoal);

				// The values are committed, synchronously, before AppDataHelper.updateCalorieGoals
				// runs.
				editor.commit();

				AppDataHelper.updateCalorieGoals(getApplicationContext());
				
				setResult(Activity.RESULT_OK);
				finish();

			}
			break;

		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Unchecked for every request code and result, undoing the check set in onClick.
		habitsLoginButton.setChecked(false);
		
		switch (requestCode) {

		case 1:

			if (resultCode == Activity.RESULT_OK) {
				// After a successful login the account is marked, a sync starts and the fields are
				// rebuilt in their logged-in state.
				loggedIn = true;
				FoodUtils.syncNow(getApplicationContext());
				populateFields();
			}
			break;

		case 2:
			// Returning from the system sync settings closes this screen with RESULT_OK whatever
			// resultCode came back.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		}
	}

}
