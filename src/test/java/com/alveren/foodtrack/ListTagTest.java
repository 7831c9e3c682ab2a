/*
 * Tests, under Robolectric, ListTagActivity, which tags foods for the date passed in its
 * FoodTagDate extra. One test reaches it from the journal's add-item row and types a name through
 * to the new-item dialog. The other tests start it directly. They check the fallback date, the
 * dismissal of an empty row on an outside tap, and that the location listener lasts only as long
 * as the activity. setUp stores a returning user with goals, as in the other screen tests.
 */
package com.alveren.foodtrack;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alveren.foodtrack.view.ListTagView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListTagTest {

	@Before public void setUp() throws Exception {
		TestSupport.resetApp();
		RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit()
				.putString("gender", "Male").putLong("last_tip_shown_at", System.currentTimeMillis()).putInt("calories_goal", 2000).putInt("fats_goal", 60).commit();
	}

	private static void idle() {
		// Advancing 100 ms of looper time, rather than only idling, also runs work that is posted
		// with a short delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The journal's add-item row opens the list tag screen; a typed name ends in the new-item request. */
	@Test public void journalAddItemTagsNewItem() throws Exception {
		MainSlidingActivity main = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		idle();
		main.findViewById(R.id.llSliderJournal).performClick();
		idle();
		main.findViewById(R.id.btnAddItem).performClick();
		// Robolectric records the start without launching it, so the recorded intent is used below
		// to build ListTagActivity by hand.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(ListTagActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<ListTagActivity> controller = Robolectric.buildActivity(ListTagActivity.class, intent).setup();
		ListTagActivity tag = controller.get();
		// The window manager's part, which the host leaves out: the window is shown and takes focus.
		tag.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
		controller.windowFocusChanged(true);
		idle();
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 0);
		noon.set(Calendar.SECOND, 0);
		noon.set(Calendar.MILLISECOND, 0);
		// With today selected in the journal, the extra carries today at noon. foodTagDate is
		// therefore noon with zero seconds and milliseconds.
		assertEquals(noon.getTime(), tag.foodTagDate);
		ViewGroup rows = (ViewGroup) tag.findViewById(R.id.tagParent);
		assertEquals(1, rows.getChildCount());
		assertFalse(tag.findViewById(R.id.btnNext).isEnabled());

		ListTagView row = (ListTagView) rows.getChildAt(0);
		assertTrue(row.nameView.hasFocus());
		row.nameView.setText("Quinoa salad");
		// Filtering is asynchronous. The loop polls up to 500 times at 10 ms, idling on each pass,
		// until the popup shows.
		for (int i = 0; i < 500 && !row.nameView.isPopupShowing(); i++) {
			Thread.sleep(10);
			idle();
		}
		assertTrue(row.nameView.isPopupShowing());
		idle();
		// This popup is taken from the shadow application's latest popup window instead of by
		// reflection into the text field.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView();
		assertEquals(1, list.getCount());
		assertEquals("Add a new item", ((TextView) list.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		idle();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Quinoa salad", ((TextView) dialog.findViewById(R.id.etNewItem)).getText().toString());
		// Clearing the log first makes the new-item event the first MixpanelAPI line.
		ShadowLog.clear();
		dialog.findViewById(R.id.btnOk).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals("track Submitted New Item {\"name\":\"Quinoa salad\"}",
				ShadowLog.getLogsForTag("MixpanelAPI").get(0).msg);
		// Submitting removes the row the name came from, and with no rows left, Next stays
		// disabled.
		assertEquals(0, rows.getChildCount());
		assertFalse(tag.findViewById(R.id.btnNext).isEnabled());
	}

	/** An unparsable FoodTagDate falls back to the time the screen opens; a tap outside dismisses the empty row. */
	@Test public void unparsableDateFallsBackToNowAndTapOutsideDismissesEmptyRow() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListTagActivity.class)
				.putExtra("FoodTagDate", "yesterday noon");
		long before = System.currentTimeMillis();
		ListTagActivity tag = Robolectric.buildActivity(ListTagActivity.class, intent).setup().get();
		Date date = tag.foodTagDate;
		// The fallback uses the time the screen opens, so the date is bounded by clock readings
		// taken before and after setup.
		assertTrue(date.getTime() >= before && date.getTime() <= System.currentTimeMillis());
		ViewGroup rows = (ViewGroup) tag.findViewById(R.id.tagParent);
		assertEquals(1, rows.getChildCount());

		View scrollView = tag.findViewById(R.id.scrollView);
		// A single ACTION_DOWN near the bottom of the scroll view, below the only row, is enough
		// to remove the empty row. The activity stays open.
		scrollView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, scrollView.getHeight() - 10, 0));
		assertEquals(0, rows.getChildCount());
		assertFalse(tag.isFinishing());
		assertFalse(tag.findViewById(R.id.btnNext).isEnabled());
	}

	/** The screen asks for network locations while it lives and stops asking when it is closed. */
	@Test public void locationUpdatesEndWithTheScreen() {
		ActivityController<ListTagActivity> controller = Robolectric.buildActivity(ListTagActivity.class);
		LocationManager locations = (LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled before setup, so the registration made while the
		// activity starts can be observed.
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		controller.setup();
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		// After the normal pause, stop and destroy sequence, no listener remains registered.
		controller.pause().stop().destroy();
		assertEquals(0, shadowOf(locations).getLocationUpdateListeners().size());
	}
}
