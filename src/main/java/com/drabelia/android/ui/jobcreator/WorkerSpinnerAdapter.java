/*
 * Feeds a spinner of workers, sorted once at construction so that a "No worker" entry comes first
 * and the rest follow in case-insensitive name order. Both the closed view and the drop-down row
 * show the worker's name, format the current user's name through the worker_name_me string, and
 * give the entry with id -1 the no-value style. The list is read only by position, and observers
 * are never stored, so the spinner is not told if the list changes after construction.
 */
package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.content.res.Resources;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.Worker;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WorkerSpinnerAdapter implements SpinnerAdapter {
    private final Context context;
    private int currentItemPosition;
    /**
     * Screen density used to turn dp into pixels. For example, 48 dp at density 2.0 gives 96 px.
     */
    private float dpScale;

    private List<Worker> workers;
    private Long currentUserId;

    class WorkerComparator implements Comparator<Worker>
    {
        @Override
        public int compare(Worker p1, Worker p2)
        {
            // A "No worker" entry sorts before every worker, at the position 0 that
            // OnWorkerSelectedListener reads as no worker.
            if(p1.name.equals("No worker")) {
                if (p2.name.equals("No worker")) {
                    return 0;
                } else {
                    return -1;
                }
            } else if (p2.name.equals("No worker")) {
                return 1;
            } else {

                // Both names are lowercased before comparing, so bob sorts before Carl even though
                // B is uppercase in Carl.
                String n1 = p1.name.toLowerCase();
                String n2 = p2.name.toLowerCase();
                if(n1.charAt(0) == n2.charAt(0)){
                    if(Character.isLowerCase(n1.charAt(0))){
                        if(Character.isUpperCase(n2.charAt(0))){
                            return -1;
                        }
                    }
                }
                return n1.compareTo(n2);
            }
        }
    }
    
    public WorkerSpinnerAdapter(Context context, List<Worker> workers, Long currentUserId) {
        this.context = context;
        // Collections.sort reorders the caller's own list in place, and the adapter keeps that
        // same list rather than a copy.
        Collections.sort(workers, new WorkerComparator());
        this.workers = workers;
        this.currentUserId = currentUserId;
        Resources resources = context.getResources();
        dpScale = resources.getDisplayMetrics().density;
    }

    @Override
    public int getCount() {
        return workers.size();
    }

    @Override
    public Worker getItem(int position) {
        return workers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The worker's id doubles as the row id, which is why hasStableIds can return true. The
        // placeholder entry uses id -1.
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views can only be TextViews made here, since there is a single view type.
        TextView textView = (TextView) convertView;

        if (textView == null) {
            textView = new TextView(context);
            // Padding of 8 dp above and below with a 48 dp minimum height, scaled to pixels by
            // dpScale.
            textView.setPadding((int) (0f * dpScale), (int) (8f * dpScale), (int) (0f * dpScale), (int) (8f * dpScale));
            textView.setMinHeight((int) (48f * dpScale));
            textView.setGravity(Gravity.CENTER_VERTICAL);
        }

        // The current user's row shows their name through the worker_name_me format string rather
        // than on its own.
        if (currentUserId != null && currentUserId.equals(getItem(position).id)) {
            textView.setText(context.getString(R.string.worker_name_me, getItem(position).name));
        } else {
            textView.setText(getItem(position).name);
        }

        // Id -1 marks the no-worker entry, which gets the PicklistNoValue style.
        if (getItem(position).id == -1) {
            textView.setTextAppearance(context, R.style.PicklistNoValue);
        } else {
            textView.setTextAppearance(context, R.style.PicklistWithValue);
        }

        return textView;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // With one view type, any recycled view can be reused for any position.
        return 1;
    }

    @Override
    public boolean isEmpty() {
        return workers.isEmpty();
    }

    /**
     * Observers are not kept, so any change made to the worker list after construction is never
     * signalled to the spinner.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            convertView = layoutInflater.inflate(R.layout.worker_list_item, parent, false);
        }

        // The worker_list_item layout must contain a TextView with id android.R.id.text1.
        final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        if (currentUserId != null && currentUserId.equals(getItem(position).id)) {
            textView.setText(context.getString(R.string.worker_name_me, getItem(position).name));
        } else {
            textView.setText(getItem(position).name);
        }

        if (getItem(position).id == -1) {
            textView.setTextAppearance(context, R.style.PicklistNoValue);
        } else {
            textView.setTextAppearance(context, R.style.PicklistWithValue);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setCurrentItemPosition(int position) {
        currentItemPosition = position;
    }
}
