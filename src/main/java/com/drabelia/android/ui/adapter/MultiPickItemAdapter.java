/*
 * Shows a list of strings as checkbox rows and keeps a shared list of checked strings in step with
 * the user's taps. Each row is inflated once, tagged with a holder that binds its checkbox, and
 * rebound on reuse; a row shows as checked when checkedItems contains its string. The checkedItems
 * list given to the constructor is the one the listeners change and the one getCheckedItems
 * returns, so the caller sees each tap reflected in that same list.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;

import java.util.ArrayList;

public class MultiPickItemAdapter extends BaseAdapter {
	
	public class ViewHolder {
		@BindView(R.id.checkable_list_item_checkbox) CheckBox checkbox;
		
		public ViewHolder(View convertView) {
			ButterKnife.bind(this, convertView);
		}
	}

	private final Context context;
	private final ArrayList<String> items, checkedItems;

	public MultiPickItemAdapter(Context context, ArrayList<String> items, ArrayList<String> checkedItems) {
		this.context = context;
		this.items = items;
		this.checkedItems = checkedItems;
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
		// Ids come from the string's hashCode, so duplicate strings share an id.
		return items.get(i).hashCode();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// recycle convertView if possible
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.checkable_list_item, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}

		// retrieve view holder, attach data
		final ViewHolder holder = (ViewHolder) convertView.getTag();
		final String item = getItem(position);
		boolean checked = checkedItems.contains(item);
		// The listener is cleared before setChecked so that rebinding a reused row does not fire
		// the previous row's listener and add or remove the wrong string.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(checked);
		holder.checkbox.setText(item);
		holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkedItems.add(getItem(position));
				} else {
					checkedItems.remove(getItem(position));
				}
			}
		});
		return convertView;
	}
	

    public ArrayList<String> getCheckedItems() {
		return checkedItems;
	}

	@Override
    public boolean hasStableIds() {
        return true;
    }
}
