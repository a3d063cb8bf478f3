package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
    	final String coloredText;
    	if(filterText == null 
    			|| customerName == null)
    	{
    		coloredText = customerName == null ? "" : TextUtils.htmlEncode(customerName);
    	}
    	else
    	{
    		// Each term is wrapped in bold underline, ignoring case. The match keeps the name's own case,
    		// e.g. term "jo" on "John Jones" gives "<b><u>Jo</u></b>hn <b><u>Jo</u></b>nes".
    		coloredText = highlightEscaped(customerName, "(?i)(" + TextUtils.join("|", filterText) + ")"); 
    	}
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
    	if(filterText == null
    	 || "".contentEquals(filterText))
    	{
    		// Null or empty input gives an empty array rather than null.
    		this.filterText = new String[0];
    	}
    	else
    	{
    		// Each space-separated word becomes one alternative in the highlight pattern.
    		this.filterText = TextUtils.split(String.valueOf(filterText), " ");
    		
    		// "Quote" all elements of the array to ignore special characters
    		for(int i = 0; i < this.filterText.length; i++)
    		{
    			// Each term is made literal, e.g. "a.b" matches only "a.b", not "axb".
    			this.filterText[i] = Pattern.quote(this.filterText[i]);
    		}
    	}
    }

    private static String highlightEscaped(String text, String regex)
    {
    	final Matcher m = Pattern.compile(regex).matcher(text);
    	final StringBuilder sb = new StringBuilder();
    	int last = 0;
    	while(m.find())
    	{
    		sb.append(TextUtils.htmlEncode(text.substring(last, m.start())));
    		sb.append("<b><u>").append(TextUtils.htmlEncode(m.group(1))).append("</u></b>");
    		last = m.end();
    	}
    	sb.append(TextUtils.htmlEncode(text.substring(last)));
    	return sb.toString();
    }
}
