/*
 * Lists up to the first eight notification items, each with its text and a date in month, day and
 * year form. Text is bold while an item's readDate is null and regular once it is set. Fonts are
 * loaded once in the constructor, rows are recycled through a holder stored in the view tag, and
 * the divider under the last shown row is hidden.
 */
package com.alveren.foodtrack.database;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alveren.foodtrack.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class NotificationAdapter extends BaseAdapter  {
	
	public static final String TAG = NotificationAdapter.class.getSimpleName();
    private List<FoodListItem> items = null;

    private Context context;
    private SimpleDateFormat dateFormat;
    private Typeface boldFont;
    private Typeface regularFont;

    public NotificationAdapter(Context context,List<FoodListItem> items) {
    	this.context = context;
        this.items = items;
        // Month names are always English because the locale is fixed to US.
        dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        regularFont = com.github.browep.customfonts.FontCache.getTypeface(context, context.getResources().getString(R.string.font_regular));
        boldFont = com.github.browep.customfonts.FontCache.getTypeface(context, context.getResources().getString(R.string.font_bold));
    }

    @Override
    public int getCount() {
    	// Caps the list at 8 rows, so items after index 7 are never shown; with 3 items the count
    	// is 3.
    	return Math.min(8, items.size());
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
    	View row = convertView;

		if(row == null) {
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the inflater does not apply layout parameters from the
			// row's root element.
			row = inflater.inflate(R.layout.notification_item, null);
			holder = new NotificationViewHolder();
			holder.textView = (TextView)row.findViewById(R.id.tvNotificationText);
			holder.dateView = (TextView)row.findViewById(R.id.tvNotificationDate);
			holder.divider = row.findViewById(R.id.vDivider);
   			row.setTag(holder);
        } else {
			holder = (NotificationViewHolder)row.getTag();
		}
    	FoodListItem item = items.get(position);   
    	// Both branches set the typeface, so a recycled row never keeps the previous item's style.
    	if (item.readDate == null) {
    		holder.textView.setTypeface(boldFont);
    	} else {
    		holder.textView.setTypeface(regularFont);
    	}
        holder.textView.setText(item.text);
        holder.dateView.setText(dateFormat.format(item.date));
        // Compares against getCount rather than items.size, so with 10 items the divider is hidden
        // under row 7, the last one shown.
        if (position == getCount() - 1) {
        	holder.divider.setVisibility(View.INVISIBLE);
        } else {
        	holder.divider.setVisibility(View.VISIBLE);
        }
        return row;
    }
}
