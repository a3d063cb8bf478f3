package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.util.Util;

public class PricebookItemListAdapter extends CursorAdapter {
	
    private LayoutInflater inflater;
	private final String currency;
    private String[] filterText = null;
	
	public PricebookItemListAdapter(Context context, Cursor cur, String currency) {
		super(context, cur, false);
		inflater = LayoutInflater.from(context);
		this.currency = currency;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {

		return inflater.inflate(R.layout.pricebook_list_item, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		
		final TextView name = (TextView) view.findViewById(R.id.pricebook_item_name);
		final TextView code = (TextView) view.findViewById(R.id.pricebook_item_code);
		final TextView price = (TextView) view.findViewById(R.id.pricebook_item_price);
		
		
		// The cursor must contain description, code and price columns.
		int descriptionIndex = cursor.getColumnIndex("description");
		int codeIndex = cursor.getColumnIndex("code");
		int priceIndex = cursor.getColumnIndex("price");
		
		
		String nameStr = cursor.getString(descriptionIndex);
		String codeStr = cursor.getString(codeIndex);
		Double priceDouble = cursor.getDouble(priceIndex);
		// Replace char sequence with bold and underlined
        if (filterText != null) {
            // Filter terms are quoted, so they match literally
            if (nameStr != null) {
                // The matched text keeps its own case, so a filter "ab" turns "Cab"
                // into "C<b><u>ab</u></b>".
                nameStr = highlight(nameStr);
            }
            if (codeStr != null) {
                codeStr = highlight(codeStr);
            }
        } else {
            nameStr = nameStr == null ? null : TextUtils.htmlEncode(nameStr);
            codeStr = codeStr == null ? null : TextUtils.htmlEncode(codeStr);
        }
		// The strings are read as HTML so the tags added above render as bold underline. Null
		// fields show empty.
		Spanned name2 = Html.fromHtml(nameStr == null ? "" : nameStr);
		Spanned code2 = Html.fromHtml(codeStr == null ? "" : codeStr);
		
		
		name.setText(name2);
		code.setText(code2);
		
		// Visibility is set in both branches because rows are recycled.
		if (App.prefs().hasInvoiceWithoutPricingPermission()) {
			price.setVisibility(View.GONE);
		} else {
			price.setVisibility(View.VISIBLE);
			price.setText(Util.formatCurrency(currency, priceDouble));
		}
	}
	
	
	private String highlight(String s) {
		Matcher m = Pattern.compile("(?i)(" + TextUtils.join("|", filterText) + ")").matcher(s);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find()) {
			sb.append(TextUtils.htmlEncode(s.substring(last, m.start())));
			sb.append("<b><u>").append(TextUtils.htmlEncode(m.group())).append("</u></b>");
			last = m.end();
		}
		return sb.append(TextUtils.htmlEncode(s.substring(last))).toString();
	}

	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}
	
	public void setFilterText(CharSequence str) {

    	// Null leaves an empty term array rather than null.
    	if (str == null) {
    		filterText = new String[0];
    		return;
    	}
        String patternStr = String.valueOf(str );
        filterText = TextUtils.split(patternStr, " ");
        // Build new String array with escape sequence in each str
        // Remove patterns so the text can be bold and underlined later
        for (int i = 0; i < filterText.length; ++i) {
            // Each space-separated term is made to match literally, even with regex characters
            // such as "." or "(".
            filterText[i] = Pattern.quote(filterText[i]);
        }
    }
}
