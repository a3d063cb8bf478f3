/*
 * Supplies the rows and sticky section headers for a list of AboutBoxItem values. getView fills a
 * title and an optional value line, and getHeaderView shows the header text of the item at that
 * position. getHeaderId gives rows that share a header string the same id, which is how the sticky
 * list library decides where each section begins. The items list is used as passed in; getCount
 * and getItem read it directly.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.AboutBoxItem;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 Custom list adapter class used to wrap the data for the about box contents
 */
public class AboutBoxListAdapter extends BaseAdapter implements StickyListHeadersAdapter
{
	private final List<AboutBoxItem> items;
	private final Context context;
	
	public AboutBoxListAdapter(Context context, List<AboutBoxItem> items) 
	{
		this.items = items;
		this.context = context;
	}
	
	@Override
	public void notifyDataSetChanged() 
	{
	    super.notifyDataSetChanged();
	}	
	
	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public AboutBoxItem getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// The id is the item's hashCode, so items that hash alike share an id.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// A view is inflated only when no recycled row is given, so everything below must be reset
		// for every position.
		if (convertView == null) 
		{
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInflater.inflate(R.layout.about_box_list_item, parent, false);
		}
		
		TextView valueText = (TextView) convertView.findViewById(R.id.about_box_item_value);
		TextView titleText = (TextView) convertView.findViewById(R.id.about_box_item_title);
		final AboutBoxItem groupedItem = getItem(position);
		
		// A null value hides the value line and blanks it, while a non-null value makes it visible
		// again, because a recycled row may have been hidden.
		if(groupedItem.getValue() == null)
		{
			valueText.setText("");
	        valueText.setVisibility(View.GONE);
		}
		else
		{
			valueText.setText(groupedItem.getValue());
	        valueText.setVisibility(View.VISIBLE);
		}
		
		titleText.setText(groupedItem.getTitle());
		
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) 
	{
		View header = null;
		
		if (convertView == null) 
		{
			final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			header = layoutInflater.inflate(R.layout.list_header_light, parent, false);
		}
		else
			header = convertView;
		
		TextView headerText = (TextView) header.findViewById(R.id.header_text);

		final AboutBoxItem item = getItem(position);
		// A null header becomes empty text so a recycled header does not keep its old label.
		if(item.getHeader() == null)
			headerText.setText("");
		else
			headerText.setText(item.getHeader());	

		return header;
	}

	@Override
	public long getHeaderId(int position) 
	{
		final String header = items.get(position).getHeader();
		// Equal header strings give equal ids, and null headers all map to 0. For example, headers
		// "Legal", "Legal", "Credits" give two ids and so two sections.
		return header == null ? 0 : header.hashCode();
	}
}
