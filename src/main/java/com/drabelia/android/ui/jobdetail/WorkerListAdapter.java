/*
 * Adapts a list of Worker to ListView rows. Each row's binding is inflated once and kept in the
 * row's tag, and recycled rows reuse it.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drabelia.android.databinding.WorkerListItemBinding;
import com.drabelia.android.model.Worker;

import java.util.List;

/**
 * The workers a job can be reassigned to. Each row shows the worker's name; the row id is the
 * worker id, which SelectWorkerFragment passes on as the chosen worker.
 */
public class WorkerListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Held as given, not copied.
     */
    private final List<Worker> items;

    public WorkerListAdapter(Context context, List<Worker> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Worker getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = items.get(position).id;
        // A worker without an id gets row id -1, so two such workers would share the same row id.
        return id == null ? -1L : id;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come from the worker, not the position, so they stay with their rows when the list
        // changes.
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WorkerListItemBinding binding;
        if (convertView == null) {
            binding = WorkerListItemBinding.inflate(inflater, parent, false);
            // The binding goes in the tag so a recycled convertView gives it back without
            // inflating again.
            binding.getRoot().setTag(binding);
        } else {
            binding = (WorkerListItemBinding) convertView.getTag();
        }
        binding.text1.setText(getItem(position).name);
        return binding.getRoot();
    }
}
