/*
 * Builds the daily tips screen: it inflates the layout, shows this screen's title in the
 * activity's title bar and fills the list with previous tips from AppDataHelper through a
 * TipAdapter.
 */
package com.alveren.foodtrack.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.TipAdapter;

import java.util.List;

/**
 * This class displays the list of daily tips.
 * 
 */
public class DailyTipsFragment extends BaseFragment {

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		View view = inflater.inflate(R.layout.daily_tips_screen, container, false);
		ListView lv = (ListView) view.findViewById(R.id.lvDailyTips);
		// The title view belongs to the hosting activity, not this fragment's layout, so it is
		// looked up there and made visible.
		TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitle);
		
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.title_daily_tips_screen);
		
		List tips = AppDataHelper.getPreviousTips(context);
		TipAdapter adapter = new TipAdapter(context, tips);
		lv.setAdapter(adapter);
		
		return view;
	}
}
