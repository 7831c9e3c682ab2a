/*
 * Hosts the app's content screens as fragments beside a sliding menu, under a custom title bar
 * whose buttons change per screen. Users with no stored gender and no account go to SetupActivity
 * first; others may see a daily tip dialog before initContent builds the fragments and title bar.
 * navigateTo and onBackPressed switch screens through showFragment and backStack, which keeps Home
 * under the other screens. goHome plays a chain of intro dialogs that splashStep moves through
 * from onDismiss and onCancel. A sync status observer, registered only between onResume and
 * onPause, posts UI runnables when sync activity changes.
 */
package com.alveren.foodtrack;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SyncStatusObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alveren.foodtrack.authenticator.AuthenticatorActivity;
import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.DailyTip;
import com.alveren.foodtrack.database.FoodListItem;
import com.alveren.foodtrack.database.FoodTrackDatabase;
import com.alveren.foodtrack.database.NotificationType;
import com.alveren.foodtrack.database.NotificationAdapter;
import com.alveren.foodtrack.screens.BaseFragment;
import com.alveren.foodtrack.screens.DailyTipsFragment;
import com.alveren.foodtrack.screens.HomeFragment;
import com.alveren.foodtrack.screens.JournalFragment;
import com.alveren.foodtrack.screens.SliderMenuFragment;
import com.alveren.foodtrack.screens.WeeklyReportFragment;
import com.alveren.foodtrack.view.RotatingImage;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;

/**
 * Main activity with the content fragments and the slider menu
 */
public class MainSlidingActivity extends SlidingFragmentActivity implements
	Dialog.OnCancelListener, Dialog.OnDismissListener, SyncStatusObserver
{
	/** Tag of this activity */
	public static final String TAG = MainSlidingActivity.class.getSimpleName();
	
	/** The current content and slider menu fragments shown in the screen */	
	private Fragment sliderMenuFragment;
	/**
	 * Set by initContent and showFragment; it stays null until initContent has run.
	 */
	BaseFragment contentFragment;
		
	/** Stack of fragments used by back button */
	private Stack backStack = new Stack();

	/** Title bar and objects on it */
	private RelativeLayout titleBar;
	private TextView titleText;
	ImageButton homeButton;
	private ImageButton habitsButton;
	LinearLayout notificationsButton;
	ImageView notificationsIcon;
	private TextView notificationsCount;
	RotatingImage syncIcon;
	/**
	 * Filled by updateNotificationBadge and read by showNotificationsDialog, so the dialog lists
	 * what the last badge update loaded.
	 */
	List<FoodListItem> notifications;
	
	/** Mechanism to listen for SyncStatus notifications */
	private Object syncListenerHandle;
	
	/** True while a first-time user goes through the setup flow */
	private boolean initialIntroFlow = false;
	
	/** Which of the intro splash dialogs is shown */
	private int splashStep = 1;
	
	@Override public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);

		// A restored true value is kept even when the first-time check below no longer matches.
		if (savedInstanceState != null)
		{
			// Restore from previous state
			initialIntroFlow = savedInstanceState.getBoolean("mInitialIntroFlow");
		}
		
		// Check to see if the user is a first time user or existing user
		SharedPreferences myPrefs = getSharedPreferences("FoodTrack",
				Context.MODE_PRIVATE);
		String gender = myPrefs.getString("gender", "");
		// Both missing means a first-time user; the empty-string default is what makes a missing
		// gender count.
		if (gender.length() == 0 && FoodUtils.getAccount(getApplicationContext()) == null)
		{
			// setup intro page
			initialIntroFlow = true;
			Intent introIntent = new Intent(this, SetupActivity.class);
			// Request code 1 is handled in onActivityResult: RESULT_OK builds the content and
			// plays the intro, any other result finishes this activity.
			startActivityForResult(introIntent, 1);			
		}
		FoodUtils.identifyUser(getApplicationContext());
		
		// The custom title must be requested before either content view is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setBehindContentView(R.layout.slider_menu_frame);
		setContentView(R.layout.main_content_frame);
		
		// During the setup flow no content is built here; it waits for the setup result.
		if (!initialIntroFlow) {
			if (FoodUtils.getAccount(getApplicationContext()) != null) {
				FoodUtils.syncNow(getApplicationContext());
			}
			// When a tip exists, initContent is not called on this path; the dialog's show
			// listener is given savedInstanceState instead.
			DailyTip dailyTip = AppDataHelper.getDailyTip(getApplicationContext());
			if (dailyTip != null) {
				if (dailyTip != null) {
					final Dialog dialog = new Dialog(this, R.style.SplashDialog);
					dialog.setContentView(R.layout.daily_tip_splash_dialog);
					TextView tvTipTitle = (TextView) dialog.findViewById(R.id.tvTipTitle);
					// The title is the prefix string followed by the tip's index number.
					tvTipTitle.setText(getResources().getString(R.string.daily_tip_title_prefix) + dailyTip.index);
					TextView tvTipText = (TextView) dialog.findViewById(R.id.tvTipText);
					tvTipText.setText(dailyTip.label);			
					dialog.setOnShowListener(new DialogShowListener(MainSlidingActivity.this, dailyTip, savedInstanceState));
					dialog.findViewById(R.id.rlSplashDialog).
						setOnClickListener(new CancelDialogClickListener(MainSlidingActivity.this, dialog));
					dialog.show();		
				}
			}
			else {
				initContent(savedInstanceState);
			}
		}		
	}
	
	/**
	 * Initialize the content fragment according to any previous savedData.
	 */
	void initContent(Bundle savedInstanceState) {
		// Restore state, if available
		if (savedInstanceState != null)			
		{
			// This key is the one onSaveInstanceState writes.
			contentFragment = (BaseFragment) getSupportFragmentManager().getFragment(savedInstanceState, "mContentFragment");
			// Home goes under a restored screen, as navigateTo would have put it on the back stack.
			if (!contentFragment.getTagName().equals(TagConstants.homeClassName)) {
				backStack.push(new HomeFragment());
			}
		}
		else
		{
			// Initial setup
			contentFragment = new HomeFragment();
		}
		// The replace is committed, not executed at once; goHome runs executePendingTransactions
		// before it needs the new views.
		getSupportFragmentManager().beginTransaction().
			replace(R.id.main_content_frame, contentFragment).commit();

		sliderMenuFragment = new SliderMenuFragment();
		getSupportFragmentManager().beginTransaction().
			replace(R.id.slider_menu_frame, sliderMenuFragment).commit();
		// FoodTrack: Customize the title bar
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.window_title);
		homeButton = (ImageButton) findViewById(R.id.btnHomeIcon);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(new RefreshClickListener(this));
		
		titleBar = (RelativeLayout) findViewById(R.id.rlWindowTitle);
		titleText = (TextView) titleBar.findViewById(R.id.tvTitle);			
		habitsButton = (ImageButton) titleBar.findViewById(R.id.btnHabits);
		notificationsButton = (LinearLayout) titleBar.findViewById(R.id.llNotifications);
		notificationsIcon = (ImageView) titleBar.findViewById(R.id.ivNotifications);
		notificationsCount = (TextView)	titleBar.findViewById(R.id.tvNotifications);
		syncIcon = (RotatingImage) titleBar.findViewById(R.id.btnSync);
		
		// customize the slider drawer
		SlidingMenu sm = getSlidingMenu();
		sm.setBehindOffsetRes(R.dimen.slider_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(1);
		sm.setOnCloseListener(new MenuClosedListener(MainSlidingActivity.this));
		sm.setOnOpenListener(new MenuOpenedListener(MainSlidingActivity.this));
		// updateTitleBar reads the title-bar views found above and the contentFragment set at the
		// start, so it must come last.
		updateTitleBar();
	}
		
	/**
	 * Hide buttons and items in the title bar according to the fragment being shown
	 */
	private void updateTitleBar() {
		// Every title-bar child except the home button is hidden first; a screen tag that matches
		// none of the branches below leaves only the home button shown.
		for (int i = 0; i < titleBar.getChildCount(); i++) {
			View view = titleBar.getChildAt(i);
			if (view.getId() != R.id.btnHomeIcon) {
				view.setVisibility(View.GONE);
			}
		}
		String fragmentTag = contentFragment.getTagName();
		if (fragmentTag.equals(TagConstants.homeClassName)) {
			// HABITS BUTTON
			habitsButton.setVisibility(View.VISIBLE);
			habitsButton.setOnClickListener(new ActionClickListener(MainSlidingActivity.this));
			// SYNC BUTTON
			if (FoodUtils.getAccount(getApplicationContext()) == null) {
				// INVISIBLE, unlike GONE, keeps the icon's space in the title bar.
				syncIcon.setVisibility(View.INVISIBLE);
			}
			else {
				syncIcon.setVisibility(View.VISIBLE);
				syncIcon.setOnClickListener(new ConnectivityClickListener(MainSlidingActivity.this));
			}				
			// NOTIFICATIONS BUTTON
			notificationsIcon.setVisibility(View.VISIBLE);
			notificationsButton.setVisibility(View.VISIBLE);
			notificationsButton.setOnClickListener(new ToggleClickListener(MainSlidingActivity.this));
			updateNotificationBadge();
		}			
		else if (fragmentTag.equals(TagConstants.journalClassName)) {
			// JOURNAL TITLE
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.title_journal_screen);
		}
		else if (fragmentTag.equals(TagConstants.weeklyReportClassName)) {
			// REPORT TITLE
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.title_weekly_report_screen);
		}
		else if (fragmentTag.equals(TagConstants.dailyTipsClassName)) {
			// DAILY TIPS TITLE
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(R.string.title_daily_tips_screen);
		}
	}
	
	/** Show the number of unread notifications in the title bar */
	final void updateNotificationBadge() {
		// An item with no readDate counts as unread. With 5 notifications of which 2 are unread,
		// the badge shows "2" with the new-notifications icon; with none unread the count is
		// hidden.
		notifications = AppDataHelper.getNotifications(getApplicationContext());
		int unread = 0;
		for (FoodListItem notification : notifications) {
			if (notification.readDate == null) {
				unread++;
			}
		}
		if (unread > 0) {
			notificationsIcon.setImageResource(R.drawable.btn_notifications_new);
			notificationsCount.setVisibility(View.VISIBLE);
			notificationsCount.setText(String.valueOf(unread));
		}
		else {
			notificationsIcon.setImageResource(R.drawable.btn_notifications_no_new);
			notificationsCount.setVisibility(View.INVISIBLE);
		}
	}

	/** Show the notifications in a dialog with a pointer under the notifications icon */
	void showNotificationsDialog() {
		View content = LayoutInflater.from(getApplicationContext()).inflate(R.layout.notifications_dialog, null);
		Dialog dialog = new Dialog(this, R.style.SplashDialog);
		LinearLayout dialogLayout = (LinearLayout) content.findViewById(R.id.llNotificationsDialog);
		// The background covers the content frame plus the title bar and stays transparent except
		// for the triangle drawn below.
		Bitmap background = Bitmap.createBitmap(findViewById(R.id.main_content_frame).getWidth(),
				findViewById(R.id.main_content_frame).getHeight()
				+ findViewById(R.id.rlWindowTitle).getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(background);
		int left = FoodUtils.getAbsoluteLeft(notificationsIcon);
		int right = notificationsIcon.getWidth() + left;
		int bottom = findViewById(R.id.rlWindowTitle).getHeight();
		// The triangle is as wide as the icon and half as tall. An icon 48 pixels wide at left 600
		// gives a base from 600 to 648 on the title bar's bottom edge and an apex at (624, bottom
		// minus 24).
		int top = bottom - (right - left) / 2;
		// Triangle pointing up at the notifications icon
		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.moveTo(left, bottom);
		path.lineTo((left + right) / 2, top);
		path.lineTo(right, bottom);
		path.lineTo(left, bottom);
		path.close();
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.slider_background));
		canvas.drawPath(path, paint);
		dialogLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), background));
		// An empty list shows the "no notifications" text; the list view is still set up.
		if (notifications.size() == 0) {
			content.findViewById(R.id.tvNoNotifications).setVisibility(View.VISIBLE);
		}
		else {
			content.findViewById(R.id.tvNoNotifications).setVisibility(View.GONE);
		}
		NotificationAdapter adapter = new NotificationAdapter(getApplicationContext(), notifications);
		ListView listView = (ListView) content.findViewById(R.id.lvNotifications);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new FoodTargetItemClickListener(this, dialog));
		dialog.setContentView(content);
		dialog.show();
		dialogLayout.setOnClickListener(new DismissAndDeselectClickListener(this, dialog));
	}
	
	/**
	 * The handle returned on resume is what onPause passes to removeStatusChangeListener, so sync
	 * changes are observed only while this activity is in the foreground.
	 */
	@Override protected void onResume() {
		super.onResume();
		// Add a listener for sync status changes
		syncListenerHandle = ContentResolver.addStatusChangeListener(
				ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
	}
		
	@Override protected void onPause() {
		super.onPause();
		ContentResolver.removeStatusChangeListener(syncListenerHandle);
	}
	
	@Override public void onSaveInstanceState(Bundle outState) {		
		super.onSaveInstanceState(outState);
		// contentFragment is null while setup or the tip dialog runs before initContent, so there
		// is nothing to save then.
		if (contentFragment != null) {		
			getSupportFragmentManager().putFragment(outState, "mContentFragment", contentFragment);
		}		
		outState.putBoolean("mInitialIntroFlow", initialIntroFlow);
	}	
	
	/**
	 * Toggle the menu and transition to the chosen fragment
	 */
	final public void navigateTo(String tagClassName, Calendar... param) {
		// Choosing the screen already shown only closes the menu.
		if (tagClassName.equals(contentFragment.getTagName())) {
			// Don't change the content fragment as we are already on it
			// Just toggle the slider menu
			getSlidingMenu().showContent();
		}
		else if (tagClassName.equals(TagConstants.settingsClassName)) {
			// Marking the fragment ready keeps onUserLeaveHint from jumping to Home while Settings
			// is open; the result for request 2 clears it again.
			contentFragment.setReady(true);
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivityForResult(intent, 2);
		}
		else if (tagClassName.equals("help")) {
			// "help" is a literal tag: it closes the menu without animation and replays the intro
			// dialogs through goHome.
			getSlidingMenu().showContent(false);
			goHome();
		}
		else if (tagClassName.equals(TagConstants.homeClassName)) {
			popBackTo(TagConstants.homeClassName);
		}
		else {
			// Populate the back stack leading up to the initial screen			
			if (contentFragment.getTagName().equals(TagConstants.homeClassName)) {
				backStack.push(contentFragment);
			}			
			// Show the appropriate content fragment
			BaseFragment newContentFragment = null;
			if (tagClassName.equals(TagConstants.journalClassName)) {
				newContentFragment = new JournalFragment();				
			}
			else if (tagClassName.equals(TagConstants.weeklyReportClassName)) {
				newContentFragment = new WeeklyReportFragment();
				// Only the first Calendar is used, as the report end date; further arguments are
				// ignored.
				if (param.length > 0) {
					((WeeklyReportFragment) newContentFragment).setReportEndDate(param[0]);
				}
			}
			else if (tagClassName.equals(TagConstants.dailyTipsClassName)) {
				newContentFragment = new DailyTipsFragment();
			}			
			// A tag that matches no case leaves the current screen shown.
			if (newContentFragment != null)	{
				showFragment(newContentFragment);
			}
		}
	}
	
	/** Pop the back stack down to the fragment with the given tag and show it */
	private void popBackTo(String tagName) {
		// Fragments above the match are discarded. Stack.pop throws EmptyStackException if the
		// stack empties first, so this needs an entry with the given tag below.
		BaseFragment popFragment = null;
		do {
			popFragment = (BaseFragment) backStack.pop();			
		} while (!popFragment.getTagName().equals(tagName));
		
		showFragment(popFragment);
	}
	
	/** Hide the keyboard and make this framgent visible */
	private void showFragment(BaseFragment fragment) {
		// The keyboard is hidden before the swap so it does not stay open over the new screen.
		hideKeyboard();
		getSupportFragmentManager().beginTransaction()
			.replace(R.id.main_content_frame, fragment).commit();
		// contentFragment must change before updateTitleBar, which picks the buttons by its tag.
		contentFragment = fragment;
		updateTitleBar();
		
		// Select the slider menu option for this fragment
		((SliderMenuFragment) sliderMenuFragment).selectScreen(fragment.getTagName());
	}

	@Override public void onBackPressed() {
		// Home is popped off when shown, so an empty stack means Home is showing and Back leaves
		// the activity.
		if (backStack.size() == 0)	{
			finish();
		}
		else {
			BaseFragment fragment = (BaseFragment) backStack.pop();
			showFragment(fragment);
		}
	}

	/** Add a weekly report notification when one is due and remember the date of the next one */
	void checkWeeklyReport() {
		SharedPreferences settings = getApplicationContext().getSharedPreferences("FoodTrack",
				Context.MODE_PRIVATE);
		// The key holds the date the next report is due, not the last one; -1 means none has been
		// stored yet.
		long lastReport = settings.getLong("date_lastest_weekly_report", -1L);
		Calendar calendar = Calendar.getInstance();
		if (lastReport > 0L) {
			calendar.setTimeInMillis(lastReport);
			// A positive day count is what marks a report as due.
			int days = FoodUtils.daysBetween(new Date(), calendar.getTime());
			if (days > 0) {
				// The report notification is dated at 23:59:59 of the stored due day.
				calendar.set(Calendar.HOUR_OF_DAY, 23);
				calendar.set(Calendar.MINUTE, 59);
				calendar.set(Calendar.SECOND, 59);
				AppDataHelper.createNotification("Weekly Report", null, getApplicationContext(), null,
						calendar.getTime(), NotificationType.REPORT);
				// Moves forward by the smallest multiple of 7 not below days: days 1 to 7 add 7,
				// days 8 add 14, days 15 add 21. The time stays 23:59:59 from the lines above.
				calendar.add(Calendar.DATE, ((days - 1) / 7 + 1) * 7);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong("date_lastest_weekly_report", calendar.getTimeInMillis());
				editor.commit();
			}
		}
		else {
			// The first run only sets the first due date, 6 days from now, without creating a
			// notification.
			calendar.add(Calendar.DATE, 6);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong("date_lastest_weekly_report", calendar.getTimeInMillis());
			editor.commit();
		}
	}
		
	/** Hide the soft keyboard if a view has the focus */
	final void hideKeyboard() {
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);			
		}		
	}
	
	@Override public void onActivityResult
		(int requestCode, int resultCode, Intent data)
	{
		// Code 1 is the setup screen, 2 is Settings, and every other code goes to the content
		// fragment.
		if (requestCode == 1)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// A fresh Home content is built and then the intro dialogs are played.
				initContent(null);	
				goHome();
			}
			else
			{
				finish();
			}
		}
		else if (requestCode == 2) {
			// coming back from settings
			getSlidingMenu().showContent(false);
			// Pairs with setReady(true) in navigateTo, so leaving the app hints at Home again.
			contentFragment.setReady(false);
			updateTitleBar();
		}
		else
		{
			if (contentFragment != null)
				contentFragment.handleActivityResult(requestCode, resultCode);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public final void goHome() {
		if (backStack.size() > 0) {
			popBackTo(TagConstants.homeClassName);
		}
		// Applies any committed fragment transaction now, so views that showSplash looks up by id
		// are in the hierarchy.
		getSupportFragmentManager().executePendingTransactions();
		showSplash(R.string.splash_home);
		// The first dialog is already shown, so step 1 means its dismissal opens the second.
		splashStep = 1;
	}
	
	private void showSplash(int resourceId) {
		View content = LayoutInflater.from(getApplicationContext()).inflate(R.layout.intro_dialog, null);
		// The first dialog hides the title bar and home screen; only onCancel shows them again.
		if (resourceId == R.string.splash_home) {
			findViewById(R.id.rlWindowTitle).setVisibility(View.INVISIBLE);
			findViewById(R.id.llHomeScreen).setVisibility(View.INVISIBLE);
			ImageView ivHomeSplashImg = (ImageView) content.findViewById(R.id.ivHomeSplashImg);
			ivHomeSplashImg.setImageResource(R.drawable.india);
		}
		else if (resourceId == R.string.splash_home3) {
			ImageView ivHomeSplashImg = (ImageView) content.findViewById(R.id.ivHomeSplashImg);
			ivHomeSplashImg.setImageResource(R.drawable.portions);
		}
		TextView tvHomeSplash = (TextView) content.findViewById(R.id.tvHomeSplash);
		tvHomeSplash.setText(Html.fromHtml(getResources().getString(resourceId)));
		Dialog dialog = new Dialog(this, R.style.SplashDialog);
		dialog.setContentView(content);			
		dialog.setOnDismissListener(this);
		dialog.setOnCancelListener(this);
		dialog.findViewById(R.id.rlSplashDialog).
		setOnClickListener(new CloseDialogClickListener(MainSlidingActivity.this, dialog));
		dialog.show();		
	}

	@Override public void onDismiss(DialogInterface dialog) {
		// Trace from 1: dismissing step 1 shows splash 2 (step 2), step 2 shows splash 3 (step 3),
		// and step 3 starts the tutorial (step 4). Step 4 falls to default and ends at 0, which
		// also falls to default on later dismissals.
		switch (splashStep) {
		case 1:
			showSplash(R.string.splash_home2);
			break;
		case 2:
			showSplash(R.string.splash_home3);
			break;
		// The cast needs Home to be the content, which goHome arranges before the chain starts.
		case 3:
			((HomeFragment) contentFragment).startTutorial();
			break;
		default:
			// -1 plus the increment below gives 0, which keeps later dismissals in this default
			// branch.
			splashStep = -1;
			break;
		}
		splashStep++;
	}
	
	@Override public void onCancel(DialogInterface dialog) {
		// Dialog.cancel also dismisses, and the cancel listener runs first, so onDismiss sees -1
		// and the chain stops.
		splashStep = -1;
		findViewById(R.id.rlWindowTitle).setVisibility(View.VISIBLE);
		findViewById(R.id.llHomeScreen).setVisibility(View.VISIBLE);
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(1, 1, 1, "Help");
		return true;
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		SharedPreferences settings = getSharedPreferences("FoodTrack",
				Context.MODE_PRIVATE);
		switch (item.getItemId())
		{
			// Help replays the intro dialogs.
			case 1:
				goHome();
				break;				
			// Opens the sign-in screen, prefilled with the account name and password only when a
			// user resource URI is stored and an account exists.
			case 2:
				Intent intent = new Intent(this, AuthenticatorActivity.class);
				String resourceString = 
					settings.getString("user_resource_uri", null);
				if (resourceString != null)
				{
					Account account = FoodUtils.getAccount(getApplicationContext());
					if (account != null) {
						intent.putExtra("username", account.name);
						AccountManager am = AccountManager.get(getApplicationContext());
						intent.putExtra("password", am.getPassword(account));
					}
				}
				this.startActivity(intent);		
				break;
			case 3:
				FoodUtils.syncNow(getApplicationContext());
				break;				
		}	
		return false;
	}

	/** Invoked when the user leaves with the home or task switcher button */
	@Override protected void onUserLeaveHint() {
	    super.onUserLeaveHint();
	    // Leaving through the home or task-switch button returns the app to Home unless the
	    // fragment is marked ready, as it is while Settings is open.
	    if (contentFragment != null && (!contentFragment.getReady())) {	    
	    	navigateTo(TagConstants.homeClassName);
	    }
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		FoodTrackDatabase.getInstance(getApplicationContext()).close();
		FoodUtils.getMixpanel(getApplicationContext()).flush();	
		// dataChanged asks Android backup to schedule a backup of the app's data.
		BackupManager bkupManager  = new BackupManager(getApplicationContext());
	    bkupManager.dataChanged();
	}
	
	@Override public void onStatusChanged(int which) {
		// Sync status callbacks can arrive off the UI thread, so the view updates are posted with
		// runOnUiThread.
		boolean syncActive = ContentResolver.isSyncActive(
				FoodUtils.getAccount(getApplicationContext()), 
				"com.alveren.foodtrack");		
		if (syncActive) {
			runOnUiThread(new PendingActionRunnable(MainSlidingActivity.this));
		}
		else {
			runOnUiThread(new RefreshDataRunnable(MainSlidingActivity.this));
		}
	}

}
