/*
 * Adapts a list of strings for a spinner: the closed view is a TextView built in code, while
 * dropdown rows come from the pick_list_cf_dropdown layout. Screen density is read once in the
 * constructor and turned into the pixel sizes used for padding and minimum height. The alignRight
 * flag flips which side gets horizontal padding and which way the text is aligned.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drabelia.android.R;

import java.util.List;

public class PickListItemsAdapter extends BaseAdapter implements SpinnerAdapter {

	private final Context context;
	private final List<String> items;
	private final LayoutInflater inflater;
	private final float dp;
    private final int padding;
    private final boolean alignRight;

	public PickListItemsAdapter(Context context, List<String> items) {
		this(context, items, false);
	}
	
	public PickListItemsAdapter(Context context, List<String> items, boolean alignRight) {
	    
	    this.context = context;
	    this.items = items;
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    dp = context.getResources().getDisplayMetrics().density;
	    // 8dp converted to pixels; on a density of 2.0 this is 16.
	    padding = (int) (8 * dp);
	    this.alignRight = alignRight;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

    @Override
    public View getDropDownView(int i, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.pick_list_cf_dropdown, parent, false);
        }

        TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
        tv.setText(items.get(i));
        tv.setTextAppearance(context, R.style.PicklistWithValue);

        return convertView;
    }

	@Override
	public String getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return items.get(i).hashCode();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {

		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			// With alignRight the horizontal padding sits on the left and none on the right,
			// keeping text off the far edge; without it the sides swap.
			tv.setPadding(alignRight ? padding : 0, padding, alignRight ? 0 : padding, padding);
			tv.setMinHeight((int) (48 * dp));
			// The two gravity constants are separate bit flags, so adding them gives the same
			// value as OR-ing them.
			tv.setGravity((alignRight ? Gravity.RIGHT : Gravity.LEFT) + Gravity.CENTER_VERTICAL);
		}

		tv.setText(items.get(i));
		tv.setTextAppearance(context, R.style.PicklistWithValue);

		return tv;
	}
}
