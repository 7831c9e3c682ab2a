/*
 * Builds the side menu from a fixed map of row view IDs to screen tokens, wiring every row to one
 * click handler. It also keeps a reverse map from token to row, so the highlighted row can be
 * changed by token. Clicks forward the row's token to navigateTo on the host activity when it is a
 * MainSlidingActivity. selectScreen clears every highlight and sets one, and it needs onCreateView
 * to have run first.
 */
package com.alveren.foodtrack.screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alveren.foodtrack.MainSlidingActivity;
import com.alveren.foodtrack.R;
import com.alveren.foodtrack.TagConstants;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SliderMenuFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = SliderMenuFragment.class.getSimpleName();

	// constants for onClick to find which item was selected
	private static final Map<Integer, String> screenByViewId;
	static {
		Map<Integer, String> temp = new HashMap<Integer, String>();
		temp.put(R.id.llSliderHome, TagConstants.homeClassName);
		temp.put(R.id.llSliderJournal, TagConstants.journalClassName);
		temp.put(R.id.llSliderWeeklyReports, TagConstants.weeklyReportClassName);
		temp.put(R.id.llSliderDailyTips, TagConstants.dailyTipsClassName);
		temp.put(R.id.llSliderSettings, TagConstants.settingsClassName);
		temp.put(R.id.llSliderHelp, "help");
		// The map is read-only after class initialisation. Its keys are layout IDs and its values
		// are tokens; the help row uses a plain literal.
		screenByViewId = Collections.unmodifiableMap(temp);
	}

	private Map<String, View> screenViews;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.slider_menu, null);
		this.screenViews = new HashMap<String, View>();
		for (int viewId : screenByViewId.keySet()) {
			View screenView = root.findViewById(viewId);
			screenView.setOnClickListener(this);
			// The reverse map is rebuilt on each view creation, so it always refers to the current
			// view's rows.
			this.screenViews.put(screenByViewId.get(viewId), screenView);
		}

		// Home is the highlighted row when the menu is first created.
		this.screenViews.get(TagConstants.homeClassName).setSelected(true);
		return root;
	}

	@Override
	public void onClick(View v) {
		if (getActivity() != null) {
			String screenToken = screenByViewId.get(v.getId());
			// With any other host activity a click does nothing.
			if (getActivity() instanceof MainSlidingActivity)
				( (MainSlidingActivity) getActivity() ).navigateTo(screenToken);
		}
	}

	public final void selectScreen(String screenToken) {
		// Set all sidebar items unchecked
		for (Iterator<Integer> it = screenByViewId.keySet().iterator(); it.hasNext();)
			getView().findViewById(it.next()).setSelected(false);

		// screenToken must be one of the map's values, since get returns null for any other
		// string.
		this.screenViews.get(screenToken).setSelected(true);
	}
}
