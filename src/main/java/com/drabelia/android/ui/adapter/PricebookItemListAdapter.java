package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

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
		// Filter terms match literally, and the matched text keeps its own case, so a filter "ab"
		// turns "Cab" into "C<b><u>ab</u></b>". The strings are read as HTML so the tags render as
		// bold underline. Null fields show empty.
		Spanned name2 = Html.fromHtml(FilterHighlight.highlight(nameStr, filterText));
		Spanned code2 = Html.fromHtml(FilterHighlight.highlight(codeStr, filterText));
		
		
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
	
	
	@Override
	public void changeCursor(Cursor cursor) {
		super.changeCursor(cursor);
	}
	
	public void setFilterText(CharSequence str) {

        // Each space-separated term matches literally, even with regex characters such as "." or "(".
        filterText = FilterHighlight.terms(str);
    }
}
