/*
 * Lists sync-activity log entries, newest first, because addItem inserts at the front and
 * refreshes the list. Each row shows the entry's description, a date and time stamp in the
 * device's formats, a success or error icon, and an icon chosen by event_type. Row views keep a
 * ViewHolder in their tag, so each recycled row looks up its child views only once.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.SyncActivityEntry;

import java.text.DateFormat;
import java.util.List;

public class SyncActivityListAdapter extends BaseAdapter {
    /**
     * The caller's list is used directly, so addItem also changes that list.
     */
    private final List<SyncActivityEntry> items;
    private final Context context;
    private final LayoutInflater inflater;
    private final DateFormat timeFormat;
    private final DateFormat dateFormat;

    public SyncActivityListAdapter(Context context, List<SyncActivityEntry> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Both formats follow the device's locale and 12- or 24-hour setting, taken once at
        // construction.
        dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
        timeFormat = android.text.format.DateFormat.getTimeFormat(context);
    }

    public void addItem(SyncActivityEntry entry) {
        // Inserting at index 0 keeps the newest entry at the top of the list.
        items.add(0, entry);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return items.get(i)._id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.sync_activity_list_item, viewGroup, false);
            // The holder is created only when a row is inflated; recycled rows reuse the one in
            // their tag.
            view.setTag(new ViewHolder(view));
        }
        holder = (ViewHolder) view.getTag();
        // The two-element array is passed as String.format's varargs, giving "<medium date>,
        // <time>" from the same timestamp.
        Object[] o = new Object[2];
        SyncActivityEntry entry = items.get(i);
        holder.description.setText(entry.description);
        o[0] = dateFormat.format(entry.timestamp);
        o[1] = timeFormat.format(entry.timestamp);
        holder.timestamp.setText(String.format("%s, %s", o));
        holder.eventStatus.setImageResource(entry.success ? R.drawable.ic_check_black_24dp : R.drawable.ic_error_outline_black_24dp);
        // Codes 2 and 4 share the download icon, and any code not listed, 0 included, falls back
        // to the cloud-done icon.
        switch (entry.event_type) {
            case 1:
                holder.eventType.setImageResource(R.drawable.ic_cloud_upload_black_24dp);
                break;
            case 2:
                holder.eventType.setImageResource(R.drawable.ic_cloud_download_black_24dp);
                break;
            case 3:
                holder.eventType.setImageResource(R.drawable.ic_my_location_black_24dp);
                break;
            case 4:
                holder.eventType.setImageResource(R.drawable.ic_cloud_download_black_24dp);
                break;
            case 5:
                holder.eventType.setImageResource(R.drawable.ic_delete_black_24dp);
                break;
            default:
                holder.eventType.setImageResource(R.drawable.ic_cloud_done_black_24dp);
        }
        return view;
    }

    /**
     * Caches a row's four child views so getView can rebind a recycled row without searching the
     * view tree.
     */
    private class ViewHolder {
        public ImageView eventStatus;
        public ImageView eventType;
        public TextView description;
        public TextView timestamp;

        public ViewHolder(View view) {
            eventStatus = view.findViewById(R.id.sync_event_status);
            eventType = view.findViewById(R.id.sync_event_type);
            description = view.findViewById(R.id.sync_event_description);
            timestamp = view.findViewById(R.id.sync_event_timestamp);
        }
    }
}
