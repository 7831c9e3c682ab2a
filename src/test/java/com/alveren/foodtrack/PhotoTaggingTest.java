/*
 * Exercises the photo flow under Robolectric: the home screen's camera button, the capture result,
 * the squared photo written over the camera's file, and the tagging screen's rotate button and
 * tags. takePhoto writes a JPEG of known colours to the path the capture intent asked for, so the
 * pixels of the saved square can be checked by position. setUp resets the app, marks storage
 * mounted and stores a returning user's values so the home screen opens straight to its buttons,
 * and tearDown clears the window property setUp sets. open builds ImageTagActivity and drains the
 * main looper before returning it, and shownPhoto reads whatever bitmap the photo view currently
 * displays.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.view.ImageTagView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo tagging (capture, square, rotate, tags on the photo). */
@RunWith(RobolectricTestRunner.class)
public class PhotoTaggingTest {

	@Before public void setUp() throws Exception {
		// The reset runs before any preference is written, so each test starts only from the
		// values stored here.
		TestSupport.resetApp();
		// The host's part: Android marks a shown activity window visible, which the drop-downs need.
		System.setProperty("robolectric.areWindowsMarkedVisible", "true");
		// Mounted storage is the state every test starts from; the first test switches it to
		// shared and then back.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A stored gender and a tip time of now stand for a returning user who has seen today's
		// tip, the same values SettingsTest uses for that user.
		RuntimeEnvironment.getApplication().getSharedPreferences("FoodTrack", Context.MODE_PRIVATE).edit()
				.putString("gender", "Male").putLong("last_tip_shown_at", System.currentTimeMillis()).commit();
	}

	@After public void tearDown() {
		// The property is process-wide, so it is cleared to keep it from reaching other test
		// classes.
		System.clearProperty("robolectric.areWindowsMarkedVisible");
	}

	/** The camera's part: a 1200x900 JPEG, red on its left half, blue on its right. */
	private static void takePhoto(String path) throws Exception {
		Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Columns 0 to 599 are the left half of the 1200 px width; columns 600 to 1199 keep the
		// blue from eraseColor.
		for (int x = 0; x < 600; x++) {
			for (int y = 0; y < 900; y++) {
				photo.setPixel(x, y, Color.RED);
			}
		}
		try (FileOutputStream out = new FileOutputStream(path)) {
			// JPEG at quality 95 changes colours slightly, which is why later checks only ask for
			// one channel above 200 rather than an exact colour.
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
	}

	private static ImageTagActivity open(Intent intent) {
		// windowFocusChanged(true) gives the activity focus as a shown window has, and idling the
		// main looper then runs work it posted before any view is read.
		ImageTagActivity tagging = Robolectric.buildActivity(ImageTagActivity.class, intent).setup()
				.windowFocusChanged(true).get();
		shadowOf(Looper.getMainLooper()).idle();
		return tagging;
	}

	private static Bitmap shownPhoto(ImageTagActivity tagging) {
		// The cast holds only while the photo view shows a BitmapDrawable.
		return ((BitmapDrawable) tagging.photoView.getDrawable()).getBitmap();
	}

	@Test public void cameraResultOpensSquaredPhotoThatRotatesAndTakesATag() throws Exception {
		MainSlidingActivity home = HomeScreenTest.launchHome();
		// Storage shared with a computer has no pictures folder for the app: the storage error shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		home.findViewById(R.id.btnCamera).performClick();
		assertEquals(home.getString(R.string.error_sdcard),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogText)).getText().toString());
		// Null proves no capture request was started while storage was unavailable.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		// The error dialog is closed before storage is restored, so the second click starts again
		// from the home screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		home.findViewById(R.id.btnCamera).performClick();
		ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Only the low 16 bits are compared, which hold the request code the app passed even when
		// the started request carries extra bits above them.
		assertEquals(2, capture.requestCode & 0xffff);
		// The camera is expected to write to this output URI, so takePhoto writes the photo there.
		String path = ((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		takePhoto(path);
		// RESULT_OK arrives with no data intent; the app reads the photo from the path it chose
		// itself.
		shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();

		// The app answers the capture by squaring the photo in place and then starting
		// ImageTagActivity with request code 3 and the same path.
		ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(ImageTagActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(3, next.requestCode & 0xffff);
		assertEquals(path, next.intent.getStringExtra("path"));
		Bitmap saved = BitmapFactory.decodeFile(path);
		// The 1200x900 photo's centre square runs from x=150 to x=1049 and is scaled to 800x800;
		// the colour edge at x=600 lands at (600-150)*800/900 = 400, so x=300 is red and x=500 is
		// blue.
		assertEquals(800, saved.getWidth());
		assertEquals(800, saved.getHeight());
		// The centre square of the photo: red up to the middle, blue after it.
		assertTrue(Color.red(saved.getPixel(300, 400)) > 200);
		assertTrue(Color.blue(saved.getPixel(500, 400)) > 200);

		ImageTagActivity tagging = open(next.intent);
		assertEquals("Tag Photo", ((TextView) tagging.findViewById(R.id.tvTitle)).getText().toString());
		Bitmap photo = shownPhoto(tagging);
		assertEquals(800, photo.getWidth());
		// Sized to the screen: as wide as the root (320 px here), and square.
		assertEquals(320, tagging.findViewById(R.id.root).getWidth());
		// Width and height both equal the root's 320 px, so the photo view is a square as wide as
		// the screen.
		assertEquals(320, tagging.photoView.getWidth());
		assertEquals(320, tagging.photoView.getHeight());

		View rotate = tagging.findViewById(R.id.btnRotate);
		rotate.performClick();
		// Robolectric records bitmap transforms in the shadow's description; each click adds 90
		// degrees to the turn applied to the original photo, so one click gives 90 and three give
		// 270.
		assertTrue(shadowOf(shownPhoto(tagging)).getDescription().contains("rotate 90.0"));
		rotate.performClick();
		rotate.performClick();
		assertTrue(shadowOf(shownPhoto(tagging)).getDescription().contains("rotate 270.0"));
		rotate.performClick();
		// The fourth click brings the turn to 360, and the view then shows the original bitmap
		// object itself rather than a turned copy.
		assertSame(photo, shownPhoto(tagging));

		ViewGroup tags = (ViewGroup) tagging.findViewById(R.id.tagParent);
		// A tap at (40, 60) on the tag area adds exactly one ImageTagView whose location is the
		// tap point.
		HomeScreenTest.tap(tags, 40, 60);
		assertEquals(1, tags.getChildCount());
		ImageTagView tag = (ImageTagView) tags.getChildAt(0);
		assertEquals(40, tag.getLocation().x);
		assertEquals(60, tag.getLocation().y);
		// Once a tag is placed, the rotate button is hidden, so the photo can no longer be turned
		// under its tags.
		assertEquals(View.GONE, rotate.getVisibility());
	}

	@Test public void newItemRowOfATagAsksForTheItemThenSubmitsItAndDropsTheTag() throws Exception {
		// A temporary file stands in for the camera's output, so this test opens the tagging
		// screen without the home screen.
		File file = File.createTempFile("meal", ".jpg");
		takePhoto(file.getPath());
		ImageTagActivity tagging = open(new Intent(RuntimeEnvironment.getApplication(), ImageTagActivity.class)
				.putExtra("path", file.getPath()));
		ViewGroup tags = (ViewGroup) tagging.findViewById(R.id.tagParent);
		HomeScreenTest.tap(tags, 40, 60);
		ImageTagView tag = (ImageTagView) tags.getChildAt(0);

		// Typing a name with no match makes the first row of the drop-down the offer to add a new
		// item.
		ListView list = HomeScreenTest.typeAndWaitForDropDown(tag.nameView, "Kimchi");
		assertEquals("Add a new item", ((TextView) list.getChildAt(0).findViewById(R.id.itemName)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		// The new-item dialog is prefilled with the text typed into the tag.
		TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etNewItem);
		assertEquals("Kimchi", name.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Cancel closes the dialog, leaves the same tag in place and returns the cursor to its
		// name field for more typing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertSame(tag, tags.getChildAt(0));
		assertTrue(tag.nameView.isCursorVisible());

		// Typing again replaces the name, and the dialog is prefilled with the new text.
		list = HomeScreenTest.typeAndWaitForDropDown(tag.nameView, "Kimchi stew");
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.etNewItem);
		assertEquals("Kimchi stew", name.getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("MixpanelAPI");
		// The last log entry under this tag records the submitted name as a JSON property.
		assertEquals("track Submitted New Item {\"name\":\"Kimchi stew\"}", events.get(events.size() - 1).msg);
		// Submitting the item removes its tag, and with no tags left Next stays disabled.
		assertEquals(0, tags.getChildCount());
		assertFalse(tagging.findViewById(R.id.btnNext).isEnabled());
	}
}
