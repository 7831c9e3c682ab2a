package com.alveren.foodtrack.screens;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alveren.foodtrack.FoodUtils;
import com.alveren.foodtrack.ImageTagActivity;
import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.FoodSuggestionAdapter;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.view.CustomAutoCompleteTextView;

import java.io.File;
import java.util.Date;

/**
 * The home screen. The user can type a food item into the quick bar
 * (which opens the ListTagActivity) or snap a photo with the camera
 * button (which opens the ImageTagActivity to tag it).
 * 
 * It also shows today's calories and fats against the user's goals,
 * together with the daily averages and their trends.
 * 
 */
public class HomeFragment extends BaseFragment implements DialogInterface.OnDismissListener, DialogInterface.OnCancelListener, View.OnClickListener {

	public static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Also stored under "image_path" in preferences; handleActivityResult reads the path back from
	 * there, not from this field.
	 */
	private String imagePath;
	private FoodSuggestionAdapter quickBarAdapter;
	private ImageView caloriesAlert;
	private ImageView fatsAlert;
	private TextView caloriesToday;
	private TextView caloriesOutOfGoal;
	private TextView caloriesAverage;
	private ImageView caloriesTrend;
	private TextView fatsToday;
	private TextView fatsOutOfGoal;
	private TextView fatsAverage;
	private ImageView fatsTrend;
	CustomAutoCompleteTextView quickBar;
	/**
	 * Tutorial position: 1 to 3 pick the next overlay in onDismiss, and -1 marks the end. The
	 * increment after the switch makes -1 become 0, which also shows nothing.
	 */
	private int tutorialStep = 1;
	ImageView quickBarIcon;
	ImageButton cameraButton;
	/** Last text typed into the quick bar, used to prefill a new item. */
	String newItemText;
	/**
	 * Null until onResume() runs, so both closing paths check for null first.
	 */
	private Cursor itemCursor = null;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.home_screen, container, false);
		cameraButton = (ImageButton) view.findViewById(R.id.btnCamera);
		quickBar = (CustomAutoCompleteTextView) view.findViewById(R.id.atvQuickbar);
		quickBar.setTypeface(com.github.browep.customfonts.FontCache.getTypeface(context, getResources().getString(R.string.font_bold)));
		// The cursor stays hidden until QuickBarTouchListener enters edit mode.
		quickBar.setCursorVisible(false);
		
		quickBarIcon = (ImageView) view.findViewById(R.id.ivQuickbarIcon);

        // These listeners work on the package-private fields quickBar, quickBarIcon, cameraButton
        // and newItemText.
        quickBar.setOnTouchListener(new QuickBarTouchListener(this));
        quickBar.setOnKeyPreImeListener(new KeyPreImeListener(this));
        quickBar.setOnItemClickListener(new QuickBarItemClickListener(this));
        quickBar.addTextChangedListener(new QuickBarTextWatcher(this));
        
        caloriesAlert = (ImageView) view.findViewById(R.id.ivCaloriesAlert);
        fatsAlert = (ImageView) view.findViewById(R.id.ivFatsAlert);
        
        caloriesToday = (TextView) view.findViewById(R.id.tvCaloriesToday);
        caloriesOutOfGoal = (TextView) view.findViewById(R.id.tvOutOfCals);
        caloriesAverage = (TextView) view.findViewById(R.id.tvCaloriesAverage);
        caloriesTrend = (ImageView) view.findViewById(R.id.ivCaloriesTrend);
        
        fatsToday = (TextView) view.findViewById(R.id.tvFatsToday);
        fatsOutOfGoal = (TextView) view.findViewById(R.id.tvOutOfFats);
        fatsAverage = (TextView) view.findViewById(R.id.tvFatsAverage);
        fatsTrend = (ImageView) view.findViewById(R.id.ivFatsTrend);
		
		return view;
	}
	
	@Override
	public final void onResume(){
		super.onResume();

        cameraButton.setOnClickListener(this);

        // Get the database and run the query
        final FoodTrackDatabase database = FoodTrackDatabase.getInstance(context);
        itemCursor = database.searchFoods("");

        quickBarAdapter = new FoodSuggestionAdapter(context, itemCursor, 1);

        // Setup the adapter to start querying
        quickBar.setAdapter(quickBarAdapter);

        // Suggestions appear only once at least two characters are typed.
        quickBar.setThreshold(2);

        // set up the first state of the quick bar
        resetQuickBar();

        refreshStats();
	}

    /**
     * Reloads today's totals, goals, averages and trends into the counters. Called from onResume() and
     * refresh().
     */
    private void refreshStats() {
        final SharedPreferences prefs = context.getSharedPreferences(
                "FoodTrack", Context.MODE_PRIVATE);

        // Index 0 is calories and index 1 is fats.
        double[] dailyAmounts = AppDataHelper.getDailyTotals(context, new Date());
        double dailyCalories = dailyAmounts[0];
        double dailyFats = dailyAmounts[1];

        // Unset goals read as 0, so any positive amount counts as over the goal.
        int dailyCaloriesLimit = prefs.getInt("calories_goal", 0);
        int dailyFatLimit = prefs.getInt("fats_goal", 0);

        // Strictly greater: a total equal to the goal shows no alert.
        if(dailyCalories > dailyCaloriesLimit)
            caloriesAlert.setVisibility(View.VISIBLE);
        else
            caloriesAlert.setVisibility(View.INVISIBLE);

        if(dailyFats > dailyFatLimit)
            fatsAlert.setVisibility(View.VISIBLE);
        else
            fatsAlert.setVisibility(View.INVISIBLE);

        // Refresh the cached daily averages and trends
        AppDataHelper.recomputeAverages(context);

        // Read after recomputeAverages so the values are current. A value of 0 means no average
        // yet and is shown as "-".
        int caloriesDailyAverage = prefs.getInt("calories_daily_average", 0);
        int fatsDailyAverage = prefs.getInt("fats_daily_average", 0);

        // Main counters
        String caloriesAverageString = caloriesDailyAverage == 0 ? "-" : String.valueOf(caloriesDailyAverage);
        String fatsAverageString = fatsDailyAverage == 0 ? "-" : String.valueOf(fatsDailyAverage);

        // Any value other than "UP" or "DOWN", including the "NO_TRENDS" default, hides the arrow.
        String caloriesTrendString = prefs.getString("KEY_TREND_CALORIE", "NO_TRENDS");
        String fatsTrendString = prefs.getString("KEY_TREND_FAT", "NO_TRENDS");

        caloriesToday.setText(FoodUtils.formatWhole(dailyCalories));
        // Html makes the goal bold; the goal is printed as a whole int.
        caloriesOutOfGoal.setText(Html.fromHtml("out of <b>" + dailyCaloriesLimit + "</b> cal") );
        caloriesAverage.setText(caloriesAverageString);
        if (caloriesTrendString.equals("UP")) {
            caloriesTrend.setVisibility(View.VISIBLE);
            caloriesTrend.setImageResource(R.drawable.gph_up);
        } else if (caloriesTrendString.equals("DOWN")) {
            caloriesTrend.setVisibility(View.VISIBLE);
            caloriesTrend.setImageResource(R.drawable.gph_dwn);
        } else {
            caloriesTrend.setVisibility(View.INVISIBLE);
        }

        // Fats are rounded to the nearest whole gram, e.g. 12.5 shows 13 and 12.4 shows 12.
        fatsToday.setText(String.valueOf(Math.round(dailyFats)));
        fatsOutOfGoal.setText(Html.fromHtml("out of <b>" + dailyFatLimit + "</b> fat g"));
        fatsAverage.setText(fatsAverageString);
        if (fatsTrendString.equals("UP")) {
            fatsTrend.setVisibility(View.VISIBLE);
            fatsTrend.setImageResource(R.drawable.gph_up);
        } else if (fatsTrendString.equals("DOWN")) {
            fatsTrend.setVisibility(View.VISIBLE);
            fatsTrend.setImageResource(R.drawable.gph_dwn);
        } else {
            fatsTrend.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void refresh(){
        super.refresh();

        refreshStats();
    }
	
	@Override
	public final void onStop(){
        // itemCursor is null if onResume() never ran.
        if(itemCursor != null)
	        itemCursor.close();
		
		super.onStop();
	}

    /**
     * Clears the quick bar and shows the camera button and the quick bar icon again.
     */
    public final void resetQuickBar(){
        // Clearing the text also fires QuickBarTextWatcher, which sets newItemText to "".
        quickBar.setText(new char[0], 0, 0);
        cameraButton.setVisibility(View.VISIBLE);
        quickBarIcon.setVisibility(View.VISIBLE);
        quickBar.setCursorVisible(false);
    }


	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btnCamera:
            // Every storage state but mounted stops here with the error dialog, as the pictures
            // folder below may then be missing or read-only; mounted storage goes on to the camera.
            if( !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                showSdCardError();
                break;
            }
			File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            if(!path.exists()) {
                // Ensure we have the directory created
                path.mkdirs();
            }

            FoodUtils.getMixpanel(context).track("Pressed Camera Button", null);

            // The file name is the current time in milliseconds plus ".jpg", inside the app's
            // pictures folder.
            final String filename = String.valueOf(System.currentTimeMillis());
			imagePath = String.format(path.getAbsolutePath()+"/%s.jpg", filename);
			final File imageFile = new File(imagePath);
			SharedPreferences prefs = context.getSharedPreferences(
					"FoodTrack", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("image_path", imagePath);
			// commit() writes synchronously, so the path is stored before the camera starts.
			editor.commit();
			final Intent cameraIntent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(imageFile));
			// Request code 2 is the one handleActivityResult checks for the captured photo.
			startActivityForResult(cameraIntent, 2);
			break;
		}
	}
	
	/**
	 * Starts the tutorial with a dialog pointing at the quick bar.
	 */
	public final void startTutorial(){
		resetQuickBar();
		
		// The overlay is positioned from these layouts, so they are made visible first.
		getActivity().findViewById(R.id.rlWindowTitle).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.llHomeScreen).setVisibility(View.VISIBLE);
		
		String instructions = "Use this field to quickly type in your food items.";
		// 3: message below the highlighted view
		showTutorialOverlay(quickBar, 0, 3, instructions);
		
		// The first overlay's dismissal then shows the camera step, because onDismiss reads 1.
		tutorialStep = 1;
	}
	
	/**
     * Shows a tutorial dialog that dims the whole screen except the given view and
     * places the message below that view, or above it when dialogGravity is 2.
     *
	 * @param theView the view to highlight
	 * @param backgroundHeightAdjustment extra height added to the highlighted area
	 * @param dialogGravity 2 to place the message above the view, anything else below it
	 * @param displayMessage the tutorial text
	 */
	private void showTutorialOverlay(View theView, int backgroundHeightAdjustment, int dialogGravity, String displayMessage){
		final LayoutInflater inflater = LayoutInflater.from(context);
		final View infoView = inflater.inflate(R.layout.tutorial_dialog, null);
		final RelativeLayout ll = (RelativeLayout) infoView.findViewById(R.id.rlTutorialDialog);
		View parent = getActivity().findViewById(R.id.main_content_frame);
		RelativeLayout rlTitle = (RelativeLayout) getActivity().findViewById(R.id.rlWindowTitle);
		
		// Covers the content frame plus the title bar. For example, a 480×700 frame and a 60-pixel
		// title give a 480×760 ARGB_8888 bitmap of 480·760·4 = 1,459,200 bytes.
		Bitmap bitmap = Bitmap.createBitmap(parent.getWidth(), parent.getHeight() + rlTitle.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		int y;
		
		// Views inside the content frame are offset by the title height. Others, such as
		// btnHomeIcon in the title bar, use their own top.
		if(parent.findViewById(theView.getId()) != null){
			y = FoodUtils.getOffsetTop(theView, parent) + rlTitle.getHeight();
		} else
			y = theView.getTop();
		
		RectF rectf = new RectF(
				FoodUtils.getAbsoluteLeft(theView),
				y,
				FoodUtils.getAbsoluteLeft(theView) + theView.getWidth(),
				y + theView.getHeight()
		);
		
		// Extends the cut-out downward only. Step 2 passes llDailyAverage's height here.
		rectf.bottom += backgroundHeightAdjustment;
		
		// Even-odd fill leaves the highlighted rectangle uncovered
		Path path = new Path();
		path.addRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), Path.Direction.CW);
		path.addRect(rectf, Path.Direction.CW);
		path.setFillType(Path.FillType.EVEN_ODD);
		
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.tutorial_overlay));
		canvas.drawPath(path, paint);
		
		ll.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
		
		TextView dialogText = (TextView) infoView.findViewById(R.id.tvTutorialText);

		dialogText.setText(displayMessage);
		
		// Measured with UNSPECIFIED specs to get the text's natural height before layout, which
		// the above-placement needs.
		dialogText.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		if(dialogGravity == 2){
			infoView.findViewById(R.id.tvContinue).setVisibility(View.INVISIBLE);
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) dialogText.getLayoutParams();
			// Places the text above the view. For example, y = 500, text height 90 and
			// layer_padding 10 give a margin of 500 − 90 − 30 = 380. The continue hint is hidden
			// in this case.
			p.topMargin = (int) (y - dialogText.getMeasuredHeight() - 3 * getResources().getDimension(R.dimen.layer_padding));
		} else{
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) dialogText.getLayoutParams();
			// Places the text just below the highlighted view.
			p.topMargin = theView.getHeight() + y;
		}

		Dialog dialog = new Dialog(getActivity(), R.style.SplashDialog);
		dialog.setContentView(infoView);
        // A dismissal moves to the next tutorial step, and a cancel ends the tutorial.
        dialog.setOnDismissListener(this);
        dialog.setOnCancelListener(this);
		dialog.show();
		
		// A tap anywhere on the overlay dismisses rather than cancels, so the tutorial advances.
		infoView.findViewById(R.id.rlTutorialDialog).setOnClickListener(new TutorialDismissListener(this, dialog));
	}

    /**
     * Shows the storage error dialog. It has no dismiss listener, so it does not affect the
     * tutorial.
     */
    private void showSdCardError() {

        final LayoutInflater inflater = LayoutInflater.from(context);
        final View infoView = inflater.inflate(R.layout.info_dialog, null);

        final Dialog dialog = new Dialog(getActivity(), R.style.InfoDialog);
        TextView tvTitle = ((TextView) infoView.findViewById(R.id.tvDialogTitle));
        tvTitle.setText(getResources().getString(R.string.error_sdcard_title));
        TextView tvText = ((TextView) infoView.findViewById(R.id.tvDialogText));
        tvText.setText(getResources().getString(R.string.error_sdcard));

        dialog.setContentView(infoView);
        dialog.show();

        infoView.findViewById(R.id.btnOk).setOnClickListener(new InfoDialogOkListener(this, dialog));
    }
	
	@Override
	public void onDismiss(DialogInterface dialog){
		// Steps: 1 shows the camera button, 2 shows the averages, 3 shows the menu button. Each
		// dismissal shows the overlay for the current value, then the value is incremented.
		switch (tutorialStep){
		case 1:
			showTutorialOverlay(cameraButton, 0, 3, "Or use this button to snap a photo and tag your food.");
			break;
		case 2:
			// The highlight covers tvDailyAverage extended by the height of llDailyAverage, with
			// the message placed above it.
			showTutorialOverlay(getView().findViewById(R.id.tvDailyAverage), getView().findViewById(R.id.llDailyAverage).getHeight(), 2, "Averages will appear after tracking for 2 complete days.");
			break;
        case 3:
            showTutorialOverlay(getActivity().findViewById(R.id.btnHomeIcon), 0, 3, "Click this button or swipe to the right to reveal the navigation menu.");
            // last step: falls through to end the tutorial
        default:
            // After the last step, and after a cancel, this leaves tutorialStep at 0 once the
            // increment runs, so later dismissals show nothing.
            tutorialStep = -1;
            break;
		}
		
		tutorialStep++;
	}

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A cancel is delivered before the matching dismiss, so setting -1 here makes that
        // onDismiss take the default branch and end the tutorial.
        tutorialStep = -1;

        getActivity().findViewById(R.id.rlWindowTitle).setVisibility(View.VISIBLE);
        getView().findViewById(R.id.llHomeScreen).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the dialog for entering a new food item, prefilled with the quick bar text.
     */
    void showNewItemDialog() {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View infoView = inflater.inflate(R.layout.newitem_dialog, null);
        final EditText etItem = (EditText) infoView.findViewById(R.id.etNewItem);
        final Dialog dialog = new Dialog(getActivity(), R.style.InfoDialog);

        dialog.setContentView(infoView);
        dialog.show();
        infoView.findViewById(R.id.btnOk).setOnClickListener(new NewItemOkListener(this, dialog, etItem));
        infoView.findViewById(R.id.btnCancel).setOnClickListener(new NewItemCancelListener(this, dialog));

        // newItemText holds the text typed into the quick bar before the new-item row was chosen.
        etItem.setText(newItemText);
        etItem.requestFocus();
        // Posted so the keyboard request runs after the dialog's view is attached.
        etItem.post(new ShowKeyboardRunnable(this, etItem));
    }

	@Override
    public final void handleActivityResult(int requestCode, int resultCode) {
        // Only the camera request (code 2) is handled here; results for code 3 are ignored.
        if (requestCode == 2) {

    		if (resultCode == Activity.RESULT_OK) {

                final SharedPreferences prefs = context.getSharedPreferences(
                        "FoodTrack", Context.MODE_PRIVATE);
                imagePath = prefs.getString("image_path", "");
                // If the file is missing, including when no path was saved, the storage error
                // dialog is shown.
                if (imagePath != null && new File(imagePath).exists()) {
                    // The photo is squared to 800 and saved over the same file before
                    // ImageTagActivity opens it.
                    Bitmap thumbnail = FoodUtils.createSquareThumbnail(new File(imagePath), 800);

                    if (thumbnail != null) {
                        try {
                            FoodUtils.saveAsJpeg(thumbnail, imagePath);
                            Intent newIntent = new Intent(getActivity(), ImageTagActivity.class);
                            newIntent.putExtra("path", imagePath);
                            startActivityForResult(newIntent, 3);
                            // Returning here skips the error toast, which is shown only when the
                            // thumbnail is null or saving fails.
                            return;
                        } catch (Exception e) {
                            // falls through to the error toast
                        }
                    }
                    // Something wrong with the image, like incorrect format or something
                    Toast.makeText(context, R.string.error_image_load, Toast.LENGTH_SHORT).show();
                } else {
                    showSdCardError();
                }
            }
        }
	}
	
	@Override
	public final void onDestroy(){
		// itemCursor is null if onResume() never ran.
		if (null != itemCursor)
			itemCursor.close();

		super.onDestroy();
	}
}
