/*
 * Shows a list of strings as a wrapping row of grey text chips, sorted alphabetically, or one
 * italic placeholder chip when the list is null or empty. setValues sorts the given list and then
 * calls refreshViews. refreshViews looks up chip views in a map keyed by their text and creates
 * any that are missing. The placeholder is built once, the first time it is needed, and after that
 * is only attached or detached.
 */
package com.drabelia.android.ui.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabelia.android.R;
import com.drabelia.android.util.VWLog;
import com.wefika.flowlayout.FlowLayout;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiPickListPreview extends FlowLayout {
	private static final String TAG = "MultiPickListPreview";

	private String label = null;
	private List<String> values;
	private int padding;
	private TextView emptyView;
	private float dp;
	private boolean readOnly;
	/**
	 * Chip views keyed by their text; a string gets a new TextView only when the map has no entry
	 * for it.
	 */
	private Map<String, TextView> valueViews;

	public MultiPickListPreview(Context context) {
		super(context);
		init();
	}

	public MultiPickListPreview(Context context, String label) {
		super(context);
		this.label = label;
		init();
	}

	public MultiPickListPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MultiPickListPreview(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		valueViews = new HashMap<>();
		dp = this.getContext().getResources().getDisplayMetrics().density;
		// Four dp converted to pixels and truncated: a density of 2.0 gives 8, and 1.5 gives 6.
		padding = (int) (4 * dp);
	}

	public void setValues(List<String> values) {
		this.values = values;
		if (values != null) {
			// Sorts the caller's list in place, so the caller sees the new order too; a null list
			// is not sorted, and the refresh shows the placeholder.
			Collections.sort(values);
		}
		refreshViews();
	}

	public List<String> getValues() {
		return values;
	}

	public boolean isEmpty() {
		return values == null || values.isEmpty();
	}

	/**
	 * This looks really complicated, but there, I'm just keeping a map
	 * of views around so I don't have to recreate them on each refresh.
	 */
	private void refreshViews() {
		Set<String> displayedKeys = new HashSet<>();
		// Detaches every child, the placeholder included, without requesting a layout; the addView
		// calls below request one.
		removeAllViewsInLayout();

		VWLog.i(TAG, "666_%s POS values are %s", label, values);
		VWLog.i(TAG, "666_%s Right now this POS has %s views", label, getChildCount());

		if (values != null) {
			for (String value : values) {
				displayedKeys.add(value);
				if (!valueViews.containsKey(value)) {
					TextView valView = new TextView(getContext());
					valView.setText(value);

					valView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_100));
					valView.setPadding(padding, padding, padding, padding);

					LayoutParams flowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					// No left margin, so the first chip in each row sits flush with the edge; the
					// right margin spaces the chips apart.
					flowLayoutParams.setMargins(0, padding, padding, padding);

					valView.setLayoutParams(flowLayoutParams);
					valueViews.put(value, valView);
				}

				addView(valueViews.get(value));
				VWLog.i(TAG, "666_%s adding value %s, total views %s", label, value, getChildCount());
			}
		}

		Set<String> keys = valueViews.keySet();
		keys.removeAll(displayedKeys);
		for (String value : keys) {
			removeView(valueViews.get(value));
			valueViews.remove(value);
			VWLog.i(TAG, "666_%s removing value %s, total views %s", label, value, getChildCount());
		}

		if (isEmpty()) {
			if (emptyView == null) {
				emptyView = new TextView(getContext());

				emptyView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.grey_100));
				emptyView.setPadding(padding, padding, padding, padding);

				LayoutParams flowLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				flowLayoutParams.setMargins(0, padding, padding, padding);

				emptyView.setLayoutParams(flowLayoutParams);
				emptyView.setTypeface(emptyView.getTypeface(), Typeface.ITALIC);
				// The text follows readOnly as it is when the placeholder is first built; later
				// setReadOnly calls do not change it.
				emptyView.setText(readOnly ? R.string.multi_picklist_empty_text_readonly : R.string.multi_picklist_empty_text);

			}
			// addView rejects a view that already has a parent, so the placeholder is attached
			// only when it is not already a child here.
			if (emptyView.getParent() != this) {
				addView(emptyView);
			}
		}
		else if (emptyView != null && emptyView.getParent() == this) {
			removeView(emptyView);
		}

		VWLog.i(TAG, "666_%s And now this POS has %s views", label, getChildCount());
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}
}
