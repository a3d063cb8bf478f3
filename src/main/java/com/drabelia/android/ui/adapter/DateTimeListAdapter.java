/*
 * Shows two or three fixed rows for the current date, time and optionally a duration, each with a
 * value, a label and an icon. The backing array is never filled; getCount sets the row count, and
 * getView picks each row's content from its position. The setters only change fields, so new
 * values appear only after the list is redrawn.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.util.TimeFunctions;

import java.util.Date;

public class DateTimeListAdapter extends ArrayAdapter<String> 
{
	/**
	 * These constants are the row positions; ITEM_DURATION is reached only when showDuration is
	 * true.
	 */
	public static final int ITEM_DATE = 0;
	public static final int ITEM_TIME = 1;
	public static final int ITEM_DURATION = 2;

	private Date mDate;
	/**
	 * Formatted with DateUtils.formatElapsedTime, which takes seconds, e.g. 3725 gives "1:02:05".
	 */
	private long mDuration;
	
	private final boolean showDuration;

	public DateTimeListAdapter(Context context, Date date, long duration, boolean showDuration)
	{
		// No array is passed, so the adapter's own list stays empty and the overridden getCount
		// alone sets the row count.
		super(context, R.layout.two_line_with_image_layout);

		setDate(date);
		setDuration(duration);
		
		this.showDuration = showDuration;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		if (convertView == null) 
		{
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.two_line_with_image_layout, parent, false);
		}
		
		final String text1, text2;
		final int imageRes;
		switch(position)
		{
		case ITEM_DATE:
			text2 = getContext().getString(R.string.dte_change_date);
			text1 = TimeFunctions.formatDateWithDayIfNeeded(getContext(), mDate);
			imageRes = R.drawable.ic_event_black_24dp;
			break;
		case ITEM_TIME:
			text2 = getContext().getString(R.string.dte_change_time);
			text1 = DateFormat.getTimeFormat(getContext()).format(mDate);
			imageRes = R.drawable.ic_access_time_black_24dp;
			break;
		case ITEM_DURATION:
			text2 = getContext().getString(R.string.dte_change_duration);
			text1 = DateUtils.formatElapsedTime(mDuration);
			imageRes = R.drawable.ic_timelapse_black_24dp;
			break;
		// Any position outside the three constants yields an "error" row with a clear icon.
		default:
			text1 = text2 = "error";
			imageRes = R.drawable.ic_clear_black_24dp;
		}
		
		TextView txt1 = (TextView)convertView.findViewById(R.id.text1);
		TextView txt2 = (TextView)convertView.findViewById(R.id.text2);
		ImageView image = (ImageView)convertView.findViewById(R.id.image);
		
		txt1.setText(text1);
		txt2.setText(text2);
		image.setImageResource(imageRes);

		return convertView;
	}

	@Override
	public int getCount() 
	{
		// With showDuration false the duration row is never requested.
		return showDuration? 3 : 2;
	}

	public Date getDate()
	{
		return mDate;
	}

	public void setDate(Date date) 
	{
		this.mDate = date;
	}

	public long getDuration() 
	{
		return mDuration;
	}

	public void setDuration(long mDuration) 
	{
		this.mDuration = mDuration;
	}
}
