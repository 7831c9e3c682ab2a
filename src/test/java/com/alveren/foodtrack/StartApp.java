/*
 * Sets both server base URLs to the address the started CloudServerStub returns before any
 * activity is built, so the app's first requests already go there. It then builds
 * MainSlidingActivity and, if that activity started another one, builds that activity from the
 * same intent; only this one step is followed. printTexts walks the top window's view tree, and
 * the window is then drawn into a bitmap whose size is taken from the laid-out decor view. NATIVE
 * graphics mode makes the drawing produce real pixels for the PNG.
 */
package com.alveren.foodtrack;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveren.foodtrack.stub.CloudServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part of launching the app (run with `mvn test -Dtest=StartApp`).
 * Starts the cloud server stand-in, points the app's server settings at it, launches the launcher
 * activity, then the activity it asks for, prints the top activity's texts and writes its window
 * to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test public void start() throws Exception {
		CloudServerStub server = new CloudServerStub();
		String base = server.start();
		AppConstants.serverBaseUrl = base;
		AppConstants.syncServerBaseUrl = base;
		Activity top = Robolectric.buildActivity(MainSlidingActivity.class).setup().get();
		// Only an activity started without a result request is picked up here, and only the first
		// one.
		Intent next = shadowOf(top).getNextStartedActivity();
		if (next != null) {
			top = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
					.setup().get();
		}
		View root = top.getWindow().getDecorView();
		System.out.println("Top activity: " + top.getClass().getSimpleName());
		printTexts(root);
		// The bitmap takes the decor view's size as laid out by setup().
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Window written to target/start.png; cloud server stand-in at " + base);
		server.stop();
	}

	private static void printTexts(View view) {
		// A view that is not VISIBLE is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only non-empty texts are printed, each indented by two spaces.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
