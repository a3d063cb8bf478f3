/*
 * Supplies job notes to a list view: each row shows a note's body and formatted creation time, and
 * only notes created by the given user get a visible delete control and a clickable row. Clicks go
 * to a single NoteDeletionListener set through setListener; while none is set, clicks do nothing.
 * setItems swaps the backing list and asks the list view to redraw.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.R;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.util.TimeFunctions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class JobNotesListAdapter extends BaseAdapter {
    private final Context ctx;
    private NoteDeletionListener listener;
    /**
     * Only notes whose createdByUserId equals this value are offered for deletion or selection.
     */
    private final long userId;

    private ArrayList<JobNote> items;

    public JobNotesListAdapter(Context context, Collection<JobNote> items, long userId) {
        this.ctx = context;

        // An ArrayList is used as given, so the caller's list is shared and its order kept; any
        // other collection is copied and reversed, e.g. a set iterating A, B, C is shown as C, B,
        // A.
        if (items instanceof ArrayList) {
            this.items = (ArrayList) items;
        } else {
            Collections.reverse(this.items = new ArrayList<>(items));
        }

        this.userId = userId;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public JobNote getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the note's uuid hash rather than its position, so a note keeps its id when
        // the list is replaced, which hasStableIds relies on.
        return items.get(position).uuid.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a holder is made only for a freshly inflated row and stored as its
        // tag, then read back for reused rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.job_notes_list_item, parent, false);
            convertView.setTag(new JobNotesListAdapter.ViewHolder(convertView));
        }

        final JobNotesListAdapter.ViewHolder holder = (JobNotesListAdapter.ViewHolder) convertView.getTag();
        final JobNote item = getItem(position);

        holder.text.setText(item.body);
        holder.date.setText(TimeFunctions.formatDateTimeWithDayIfNeeded(ctx, item.createdAt));

        // If this note was created by the current user, make it deletable
        if (item.createdByUserId == userId) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNoteDeleted(item.id, item.uuid);
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNoteSelected(item.id, item.uuid, item.body);
                    }
                }
            });
        } else {
            // A recycled row may still carry the visible delete control and click handler from a
            // deletable note, so both are reset here.
            holder.delete.setVisibility(View.GONE);
            convertView.setOnClickListener(null);
        }

        return convertView;
    }

    public void setItems(Collection<JobNote> items) {
        if (items instanceof ArrayList) {
            this.items = (ArrayList) items;
        } else {
            Collections.reverse(this.items = new ArrayList<>(items));
        }

        notifyDataSetChanged();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public void setListener(NoteDeletionListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        @BindView(R.id.job_notes_list_item_text) TextView text;
        @BindView(R.id.job_notes_list_item_date) TextView date;
        @BindView(R.id.job_notes_list_item_delete) View delete;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public interface NoteDeletionListener {
        void onNoteDeleted(long id, String uuid);
        void onNoteSelected(long id, String uuid, String text);
    }
}
