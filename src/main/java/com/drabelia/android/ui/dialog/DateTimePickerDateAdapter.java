/*
 * Shows the date items of DateTimePicker in a spinner; each row is a label with a day offset from
 * today, or the custom sentinel. The closed spinner shows the computed date, or for the custom row
 * the date last passed to setCustomDate. The dropdown shows the label with the date under it.
 * setCustomDate redraws through notifyDataSetChanged.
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
import com.drabelia.android.util.TimeFunctions;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDateAdapter extends ArrayAdapter implements SpinnerAdapter {

	/**
	 * Marks the custom row; compared with equals because the Pair holds an Integer.
	 */
	public final static Integer CUSTOM_DATE_ITEM = -2;

	private final Context context;
	private final LayoutInflater inflater;
	private final List<Pair<String,Integer>> items;
	/**
	 * 48 dp in pixels, e.g. 96 at density 2.0; used as the minimum height of a dropdown row.
	 */
	private final int dp48;

	/**
	 * Both formats use the default locale; the second adds the year for a custom date outside the
	 * current year.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("E, d MMM");
	private final SimpleDateFormat dateFormatYear = new SimpleDateFormat("E, d MMM y");
	private Date customDate;

	public DateTimePickerDateAdapter(Context aContext, List<Pair<String,Integer>> aItems) {
		// No items are handed to ArrayAdapter; count and items come from the overrides below.
		super(aContext, 0);
		context = aContext;
		customDate = null;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = aItems;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		dp48 = (int)(48.0f * metrics.density);
	}

	public void setCustomDate(Date d) {
		customDate = d;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}


	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		// Always inflates a fresh row rather than reusing the given view.
		view = inflater.inflate(R.layout.date_time_editor_item_layout, parent, false);
		Pair<String, Integer> item = getItem(position);

		if(CUSTOM_DATE_ITEM.equals(item.second)) {
			TextView textView = (TextView)view.findViewById(R.id.date_time_editor_item_text1);
			textView.setText(item.first);
		} else {
			Calendar instance = Calendar.getInstance();
			instance.add(Calendar.DAY_OF_MONTH, (item.second));
			TextView primaryText = (TextView) view.findViewById(R.id.date_time_editor_item_text1);
			primaryText.setText(item.first);
			TextView secondaryText = (TextView) view.findViewById(R.id.date_time_editor_item_text2);
			secondaryText.setText(dateFormat.format(instance.getTime()));
		}

		view.setMinimumHeight(dp48);
		return view;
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

		if(CUSTOM_DATE_ITEM.equals(item.second)) {
			TextView textView = (TextView)view.findViewById(R.id.date_time_editor_item_text1);
			// With no custom date yet, the row shows its label.
			if(customDate == null) {
				textView.setText(item.first);
			} else {
				boolean thisYear = TimeFunctions.isThisYear(customDate);
				textView.setText((thisYear ? dateFormat : dateFormatYear).format(customDate));
			}
		} else {
			Calendar instance = Calendar.getInstance();
			instance.add(Calendar.DAY_OF_MONTH, item.second);
			TextView textView = (TextView)view.findViewById(R.id.date_time_editor_item_text1);
			textView.setText(dateFormat.format(instance.getTime()));
		}

		return view;
	}
}
