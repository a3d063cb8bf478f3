/*
 * Adapts a list of CannedResponse to ListView rows. Each row's binding is inflated once and kept
 * in the row's tag, and recycled rows reuse it.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabelia.android.databinding.CannedResponseListItemBinding;
import com.drabelia.android.model.CannedResponse;

import java.util.List;

/**
 * The list of canned decline reasons. Each row shows the reason's text; the row id is the
 * CannedResponse id, which SelectReasonFragment passes on as the chosen reason.
 */
public class CannedResponseListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held as given, not copied; changes to this list appear only after the list view is
     * refreshed.
     */
    private final List<CannedResponse> items;

    public CannedResponseListAdapter(Context context, List<CannedResponse> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CannedResponse getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).id;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold because each id comes from the item itself, not from its position.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CannedResponseListItemBinding binding;
        if (convertView == null) {
            binding = CannedResponseListItemBinding.inflate(inflater, parent, false);
            // Keeping the binding in the tag lets a recycled convertView give it back without a
            // new inflate or view lookups.
            binding.getRoot().setTag(binding);
        } else {
            binding = (CannedResponseListItemBinding) convertView.getTag();
        }
        binding.text1.setText(getItem(position).value);
        return binding.getRoot();
    }
}
