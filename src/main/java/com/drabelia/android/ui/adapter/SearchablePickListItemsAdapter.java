/*
 * Shows a list of strings as single-choice radio rows that a text filter can narrow. The filter
 * copies the full list into originalItems on first use and replaces items with each result, so
 * getItem and getCount work on the visible rows. Selection is kept both as
 * selectedRadioButtonIndex, a position in the current items, and as selectedValue, the last
 * clicked string; publishResults maps the selection into the new list, and getView checks the row
 * whose position equals the index. Clicks are passed to the listener set through
 * setOnPickListItemClickListener.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.SpinnerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;

import java.util.ArrayList;
import java.util.List;

public class SearchablePickListItemsAdapter extends BaseAdapter implements SpinnerAdapter, Filterable {

	public class ViewHolder {
		@BindView(R.id.radio_list_item_radiobutton) RadioButton radioButton;
		
		public ViewHolder(View convertView) {
			ButterKnife.bind(this, convertView);
		}
	}

	private final Context context;
	private List<String> items;
	private final LayoutInflater inflater;
	private final float dp;
    private final int padding;
    private final boolean alignRight;
    /**
     * Receives clicks from this instance only. It must be set before a row is clicked.
     */
    private PickListItemClickListener mOnItemClickLister;
    private RadioButton selectedRadioButton;
    public String selectedValue;
    /**
     * Position in the current items, not in originalItems; it starts at 0, so the first row is
     * selected until something sets it.
     */
    public int selectedRadioButtonIndex;
    /**
     * Full unfiltered list, created by the first filter run and null until then.
     */
    List<String> originalItems;

	public SearchablePickListItemsAdapter(Context context, List<String> items, String selectedItem) {
		this(context, items, false);
		setSelectedItem(selectedItem);
	}
	
	
	public SearchablePickListItemsAdapter(Context context, List<String> items) {
		this(context, items, false);
	}
	
	public SearchablePickListItemsAdapter(Context context, List<String> items, boolean alignRight) {
	    
	    this.context = context;
	    this.items = items;
	    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    dp = context.getResources().getDisplayMetrics().density;
	    padding = (int) (8 * dp);
	    this.alignRight = alignRight;
	}
	
	@Override
    public Filter getFilter() {
        return new Filter() {
   
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                final FilterResults results = new FilterResults();
                final List<String> FilteredArrList = new ArrayList<String>();

                // The copy is made only once, so later filters search it rather than the already
                // narrowed items.
                if (originalItems == null) {
                originalItems = new ArrayList<String>(items); // saves the original data in originalItems
                }

                /********
                *
                * If constraint(CharSequence that is received) is null returns the originalItems(Original) values
                * else does the Filtering and returns FilteredArrList(Filtered)
                *
                ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = originalItems.size();
                    results.values = originalItems;
                } else {
                    // Matching is a case-insensitive substring test: "ab" matches both "Cab" and
                    // "ABC".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < originalItems.size(); i++) {
                        String data = originalItems.get(i);
                        if (data.toLowerCase().contains(constraint.toString())) {
                            FilteredArrList.add(data);
	                    }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                    
                }
                return results;
            }

        @Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// The selection is read from the old list before items is replaced; a clicked value
			// takes priority over the stored index.
			String selected = selectedValue;
			if (selected == null && selectedRadioButtonIndex >= 0 && selectedRadioButtonIndex < items.size()) {
				selected = items.get(selectedRadioButtonIndex);
			}
			items = (List<String>) results.values;
			// indexOf gives -1 when the selected string was filtered out; with a clicked value the
			// index then stays -1, so no row is checked until that value shows again.
			int index = items.indexOf(selected);
			// With no clicked value, a row that is gone falls back to the first row.
			selectedRadioButtonIndex = index < 0 && selectedValue == null ? 0 : index;
			notifyDataSetChanged();
        }
        };
    }

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// recycle convertView if possible
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.radio_list_item, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		// retrieve view holder, attach data
		final RadioButton button = (RadioButton) convertView.findViewById(R.id.radio_list_item_radiobutton);
		// Keeping the button unfocusable lets the list row itself still take focus and item
		// clicks.
		button.setFocusable(false);
		button.setFocusableInTouchMode(false);
		
		button.setText(items.get(position));
		button.setTextAppearance(context, R.style.PicklistWithValue);
		// A recycled button may still be checked from an earlier row, so rows other than the
		// selected value are cleared here.
		if(items.get(position).equals(selectedValue)){
			selectedRadioButton = button;
		}else {
			button.setChecked(false);
		}
		button.setTag(position);
		
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(position != selectedRadioButtonIndex && selectedRadioButton != null){
					selectedRadioButton.setChecked(false);
				}
				selectedRadioButtonIndex = position;
				selectedRadioButton = (RadioButton) v;
				if(selectedRadioButtonIndex == position){
					button.setChecked(true);
	 				 if(selectedRadioButton != null && button != selectedRadioButton){
	 					 selectedRadioButton = button;
	 				 }
				}else {
					button.setChecked(false);
				}
				// The clicked string is stored so the choice survives filtering, where positions
				// shift.
				selectedValue = items.get(selectedRadioButtonIndex);
				mOnItemClickLister.onItemClicked(v, position);
				// Rebinding every visible row lets getView uncheck the old choice even when its
				// button has been recycled.
				notifyDataSetChanged();
			}
		});
        if(position == 0 && selectedRadioButtonIndex != 0){
        	button.setChecked(false);
	    }
	    // The row at the selected index becomes the tracked button and is checked, overriding any
	    // clear made above.
	    if(position == selectedRadioButtonIndex)
	    {
	    	selectedRadioButton=button;
	    	button.setChecked(true);
	    }
        button.setText(getItem(position));
		

		return convertView;
	}
	
	public void setSelectedItem(String selectedItem) {
		// With an empty list nothing changes and the index keeps its previous value.
		if(items.size() == 0) {
			return;
		}
		
		int index = 0;
		int i = 0;
		
		// On duplicates the last match wins, and with no match the index falls back to 0; for
		// items a, b, b and "b" the index becomes 2.
		for(String string : items) {
			if(string.equals(selectedItem)) {
				index = i;
			}
			
			i++;
		}
		
		selectedRadioButtonIndex = index;
	}
	
	public void setOnPickListItemClickListener(PickListItemClickListener listener) {
		mOnItemClickLister = listener;
	}
	
	public interface PickListItemClickListener {
		
		/**
		 * This method will fire when an item in the pick list is clicked
		 * @param view the clicked radio button
		 * @param itemIndex the position of the clicked item
		 */
		public void onItemClicked(View view, int itemIndex);
	}

	/**
	 * Returns the current, possibly filtered, list rather than originalItems.
	 */
	public List<String> getItems() {
		return items;
	}
  
}
