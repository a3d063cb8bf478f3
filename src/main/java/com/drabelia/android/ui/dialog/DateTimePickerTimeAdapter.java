/*
 * Shows the time items of DateTimePicker in a spinner; each row holds a label and an hour of day,
 * or the custom sentinel. The closed spinner shows the hour as H:00, or for the custom row the
 * time last passed to setCustomTime. The dropdown shows the label with the hour under it.
 */
package com.drabelia.android.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drabelia.android.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class DateTimePickerTimeAdapter extends ArrayAdapter implements SpinnerAdapter {

	/**
	 * Marks the custom row; item.second == CUSTOM_TIME_ITEM unboxes the Integer, so the comparison
	 * is by value.
	 */
	public final static int CUSTOM_TIME_ITEM = -2;

	private final Context context;
	private final LayoutInflater inflater;
	private final int dp48;
	private final DateFormat timeFormat;

	/**
	 * Both are -1 until setCustomTime runs, and while both are -1 the custom row shows its label.
	 */
	private int customHour = -1;
	private int customMinute = -1;
	private List<Pair<String,Integer>> items;

	public DateTimePickerTimeAdapter(Context aContext, List<Pair<String,Integer>> aItems) {
		// Item data comes from the overridden getCount and getItem, not from ArrayAdapter.
		super(aContext, 0);
		timeFormat = SimpleDateFormat.getTimeInstance(DateFormat.SHORT);
		context = aContext;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = aItems;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		dp48 = (int)(48.0f * metrics.density);
	}

	/**
	 * Stores the time and redraws, e.g. 9 and 5 show as 9:05.
	 */
	public void setCustomTime(int hour, int minute) {
		customHour = hour;
		customMinute = minute;
		notifyDataSetChanged();
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		if(view == null) {
			view = inflater.inflate(R.layout.date_time_editor_item_layout, parent, false);
		}
		Pair<String, Integer> item = getItem(position);

		if(item.second == CUSTOM_TIME_ITEM) {
			TextView text1 = (TextView) view.findViewById(R.id.date_time_editor_item_text1);
			text1.setText(item.first);
			TextView text2 = (TextView) view.findViewById(R.id.date_time_editor_item_text2);
			// Cleared because a reused row may still hold an hour from a preset row.
			text2.setText("");
		} else {
			TextView text1 = (TextView) view.findViewById(R.id.date_time_editor_item_text1);
			text1.setText(item.first);
			TextView text2 = (TextView) view.findViewById(R.id.date_time_editor_item_text2);
			// Hour 8 shows as 8:00.
			text2.setText(String.format("%d:00", item.second));
		}
		view.setMinimumHeight(dp48);

		return view;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Pair<String, Integer> getItem(int position) {
		return items.get(position);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null) {
			view = inflater.inflate(R.layout.date_time_editor_item_layout, parent, false);
		}
		Pair<String, Integer> item = getItem(position);

		if(item.second == CUSTOM_TIME_ITEM) {
			if(customHour == -1 && customMinute == -1) {
				TextView textView = (TextView)view.findViewById(R.id.date_time_editor_item_text1);
				textView.setText(item.first);
			} else {
				TextView textView = (TextView)view.findViewById(R.id.date_time_editor_item_text1);
				textView.setText(String.format("%d:%02d", customHour, customMinute));
			}
		} else {
			TextView textView = (TextView)view.findViewById(R.id.date_time_editor_item_text1);
			textView.setText(String.format("%d:00", item.second));
		}

		return view;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		return 0;
	}
}
