package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelia.android.R;

/**
 * The cursor must supply the columns name, _id, formatted_address and is_geocoded.
 */
public class CustomerListAdapter extends CursorAdapter 
{
	private final Long selectedCustomerId;
	private final LayoutInflater inflater;
	private String[] filterText;
	
	public CustomerListAdapter(Context context, Cursor c, Long selectedCustomerId) 
	{
		// false turns off automatic requery.
		super(context, c, false);
		this.inflater = LayoutInflater.from(context);
		this.selectedCustomerId = selectedCustomerId;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) 
	{
		final View view = this.inflater.inflate(R.layout.customer_list_item, parent, false);

		return view;
	}	
	
    @Override
    public void bindView(View view, Context context, Cursor cursor) 
    {
    	final TextView nameText = (TextView)view.findViewById(R.id.customer_list_item_name);
    	final TextView addressText = (TextView)view.findViewById(R.id.customer_list_item_address);
    	final ImageView selectedIcon = (ImageView)view.findViewById(R.id.customer_list_item_currently_selected);
   	
    	final String customerName = cursor.getString(cursor.getColumnIndex("name"));
    	final long customerId = cursor.getLong(cursor.getColumnIndex("_id"));   	
    	// Each term is wrapped in bold underline, ignoring case. The match keeps the name's own case,
    	// e.g. term "jo" on "John Jones" gives "<b><u>Jo</u></b>hn <b><u>Jo</u></b>nes".
    	final String coloredText = FilterHighlight.highlight(customerName, filterText);
    	// The name is rendered as HTML so the highlight markup takes effect.
    	nameText.setText(Html.fromHtml(coloredText));
    	addressText.setText(cursor.getString(cursor.getColumnIndex("formatted_address")));
    	
    	// Both branches set the icon, because a recycled row may still show the previous
    	// customer's icon.
    	if(cursor.getInt(cursor.getColumnIndex("is_geocoded")) > 0)
    	{
    		nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_place_black_18dp, 0, 0, 0);
    	}
    	else
    		nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    	
    	// customerId is boxed to Long here, so equals compares values.
    	if(selectedCustomerId != null
    			&& selectedCustomerId.equals(customerId))
    	{
    		selectedIcon.setVisibility(View.VISIBLE);
    	}
    	else
    		selectedIcon.setVisibility(View.GONE);
    }
    
    /**
     * Passes in some text to highlight in the list
     * @param filterText
     */
    public void setFilterText(CharSequence filterText)
    {
    	// Each space-separated word is one term, matched literally, e.g. "a.b" matches only "a.b",
    	// not "axb".
    	this.filterText = FilterHighlight.terms(filterText);
    }
}
