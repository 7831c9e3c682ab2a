package com.alveren.foodtrack.screens;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alveren.foodtrack.R;
import com.alveren.foodtrack.database.AppDataHelper;
import com.alveren.foodtrack.database.TipAdapter;

/**
 * This class displays the list of daily tips.
 * 
 */
public class DailyTipsFragment extends BaseFragment {

	@Override
	public final View a(LayoutInflater inflater, ViewGroup container){
		View V = inflater.inflate(R.layout.daily_tips_screen, container, false);
		ListView lv = (ListView) V.findViewById(R.id.lvDailyTips);
		// tvTitle is part of the activity layout, not the inflated view, so it is looked up
		// through getActivity().
		TextView tvTitle = (TextView) getActivity().findViewById(R.id.tvTitle);
		
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(R.string.title_daily_tips_screen);
		
		Cursor cursor = AppDataHelper.getPreviousTips(context);
		// The list reads its rows from this cursor through TipAdapter; this method does not close
		// it.
		TipAdapter adapter = new TipAdapter(context, cursor);
		lv.setAdapter(adapter);
		
		return V;
	}
}
