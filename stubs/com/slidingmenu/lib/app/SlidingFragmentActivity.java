// A small working replacement for the SlidingMenu library, which no registry serves: the behind
// view given to setBehindContentView joins the window's content parent in setContentView.
package com.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu slidingMenu;

	public void setBehindContentView(int layoutResId) {
		slidingMenu = new SlidingMenu(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setContentView(int layoutResId) {
		super.setContentView(layoutResId);
		// Needs setBehindContentView called first, unlike the library, which takes either order.
		slidingMenu.attach((ViewGroup) findViewById(android.R.id.content));
	}

	public SlidingMenu getSlidingMenu() {
		return slidingMenu;
	}

	public void toggle() {
		slidingMenu.toggle();
	}
}
