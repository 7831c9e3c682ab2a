/*
 * List adapter that shows DailyTip items, such as those from getPreviousTips. Each row shows a
 * title made of a string prefix plus the tip index, the tip text below it, and a divider that is
 * hidden on the last row. Inflated rows keep a TipViewHolder in their tag, so recycled rows skip
 * the findViewById lookups.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveren.foodtrack.R;

import java.util.List;

public class TipAdapter extends BaseAdapter {

	public static final String TAG = TipAdapter.class.getSimpleName();
	
	private List items = null;
	
	private Context context = null;
	
	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	public TipAdapter(Context context, List items) {		
		this.context = context;
		this.items = items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TipViewHolder tipHolder = null;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.daily_tip_item,null);
			tipHolder = new TipViewHolder();
			tipHolder.title = (TextView)convertView.findViewById(R.id.tvTipTitle);
			tipHolder.text = (TextView)convertView.findViewById(R.id.tvTipText);
			tipHolder.divider = convertView.findViewById(R.id.vDivider);
			convertView.setTag(tipHolder);
		} else {
			tipHolder = (TipViewHolder)convertView.getTag();
		}

		// populate the tip
		DailyTip tip = (DailyTip)items.get(position);

		tipHolder.title.setText(context.getResources().getString(R.string.daily_tip_title_prefix)+tip.index);
		
		tipHolder.text.setText(tip.label);

		// Visibility is set in both branches because a recycled row keeps the state it had at its
		// old position.
		if (position == items.size()-1) {
			tipHolder.divider.setVisibility(View.INVISIBLE);
		} else {
			tipHolder.divider.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public long getItemId(int pos) {
		// Ids are the list positions, so they change whenever the list is rebuilt in a different
		// order.
		return pos;
	}

}
