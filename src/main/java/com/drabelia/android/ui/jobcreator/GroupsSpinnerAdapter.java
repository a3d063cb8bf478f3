/*
 * Feeds a Spinner with Group items. The constructor sorts the given list in place with
 * GroupComparator and keeps that same list. getView builds the closed row and getDropDownView the
 * open one; both show the group name and pick a text style from the id. Density is read once, so
 * pixel sizes in getView scale with the screen.
 */
package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.Group;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupsSpinnerAdapter implements SpinnerAdapter {
	/**
	 * Pixels per dp; at density 2.0 the 8 dp padding in getView becomes 16 px and the 48 dp
	 * minimum height becomes 96 px.
	 */
	private final float dp;

	private final Context context;
	private List<Group> items;

	public GroupsSpinnerAdapter(Context context, List<Group> groups) {
		this.context = context;
		// The caller's list is reordered and shared rather than copied, so later changes to it
		// show up in the adapter.
		Collections.sort(groups, new GroupComparator());
		this.items = groups;

		dp = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.worker_list_item, parent, false);
		final TextView t = (TextView) convertView.findViewById(android.R.id.text1);
		t.setText(getItem(position).name);
		// An id of -1 gets the PicklistNoValue style and any other id gets PicklistWithValue;
		// getView applies the same rule.
		if (getItem(position).id == -1) {
			t.setTextAppearance(context, R.style.PicklistNoValue);
		} else {
			t.setTextAppearance(context, R.style.PicklistWithValue);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Group getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is taken to be a TextView, the kind built in the branch below.
		TextView t = (TextView) convertView;

		if (t == null) {
			t = new TextView(context);
			t.setPadding((int) (0 * dp), (int) (8 * dp), (int) (0 * dp), (int) (8 * dp));
			t.setMinHeight((int) (48 * dp));
			t.setGravity(Gravity.CENTER_VERTICAL);
		}
		t.setText(getItem(position).name);
		if (getItem(position).id == -1) {
			t.setTextAppearance(context, R.style.PicklistNoValue);
		} else {
			t.setTextAppearance(context, R.style.PicklistWithValue);
		}
		return t;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return items.isEmpty();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {

	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {

	}

	/**
	 * Orders groups case-insensitively by name and puts any group named exactly "No group" after
	 * all others. Names must be non-empty because their first character is read.
	 */
	class GroupComparator implements Comparator<Group> {

		@Override
		public int compare(Group lhs, Group rhs) {
			// boundary cases: "No group" always sorts last
			if (lhs.name.equals("No group")) {
				if (rhs.name.equals("No group")) {
					return 0;
				} else {
					// Any positive value puts lhs after rhs, so "No group" against "Alpha" returns
					// 2 and "No group" sorts last.
					return 2;
				}
			} else {
				if (rhs.name.equals("No group")) {
					return -1;
				}
			}
			// compare two strings properly

			final String left = lhs.name.toLowerCase();
			final String right = rhs.name.toLowerCase();

			// special case:
			if ((left.charAt(0) == right.charAt(0)) && Character.isLowerCase(left.charAt(0))
					&& Character.isUpperCase(right.charAt(0))) {
				return -1;
			}
			// Both names are lowercased, so "beta" and "Alpha" compare as "beta" and "alpha", and
			// Alpha comes first.
			return left.compareTo(right);
		}
	}
}
