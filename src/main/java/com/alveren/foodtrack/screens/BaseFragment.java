package com.alveren.foodtrack.screens;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * This is a class intended to contain those methods
 * that are common to all the app's fragments.
 * 
 */
public class BaseFragment extends Fragment {

	/**
	 * Set in onCreate(Bundle) to the application context of the hosting activity, not the activity
	 * itself; subclasses use it for resources and data access.
	 */
	protected Context context;
	/**
	 * Starts false and changes only through setReady.
	 */
	protected boolean ready;
	
	public BaseFragment() {
		super();
		ready = false;
	}

	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		
		context = getActivity().getApplicationContext();
	}
	
	public final boolean getReady(){
		return ready;
	}
	
	public final void setReady(boolean ready){
		this.ready = ready;
	}
	
	@Override
	public final void onPause(){
		super.onPause();
		// Notify the hosting sliding-menu activity.
		((com.slidingmenu.lib.app.SlidingFragmentActivity) getActivity()).getSlidingMenu().showContent();
	}
	
	/**
	 * @return the fragment's simple class name.
	 */
	public final String getTagName() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * Refreshes the screen's content; does nothing unless overridden.
	 */
	public void refresh(){}

	/**
	 * Receives the result of an activity this fragment started; does nothing unless overridden.
	 */
	public void handleActivityResult(int requestCode, int resultCode){}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		handleActivityResult(requestCode, resultCode);
	}
}
