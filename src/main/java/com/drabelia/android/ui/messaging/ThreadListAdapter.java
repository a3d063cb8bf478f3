package com.drabelia.android.ui.messaging;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.drabelia.android.R;
import com.drabelia.android.databinding.ThreadListItemBinding;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.model.Partner;
import com.drabelia.android.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The list of message threads. Each row shows the subject, who is in the thread, the last reply
 * and its time; unread threads have the unread marker and a bold subject, and the selected thread
 * (the one open beside the list) is highlighted. While resumed, the relative times are refreshed
 * every minute.
 */
public class ThreadListAdapter extends BaseAdapter {

    private static final long REFRESH_INTERVAL_MS = 60 * 1000L;

    private final Context context;
    private final LayoutInflater inflater;
    private final List<Partner> partners;
    private final String loggedInUserName;
    private List<MessagingThread> items;
    private String selectedThreadId;

    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDataSetChanged();
            refreshHandler.postDelayed(this, REFRESH_INTERVAL_MS);
        }
    };

    /**
     * @param partners the known partners, for naming partner recipients; may be null
     */
    public ThreadListAdapter(Context context, List<MessagingThread> items, List<Partner> partners) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items != null ? items : new ArrayList<MessagingThread>();
        this.partners = partners;
        this.loggedInUserName = new PrefsHelper(context).getUserFullName();
    }

    public void setItems(List<MessagingThread> items) {
        this.items = items != null ? items : new ArrayList<MessagingThread>();
    }

    /**
     * Highlights the thread with this id; null clears the highlight. The caller refreshes the
     * list.
     */
    public void setSelectedItem(String threadId) {
        this.selectedThreadId = threadId;
    }

    public void onResume() {
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, REFRESH_INTERVAL_MS);
    }

    public void onPause() {
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MessagingThread getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThreadListItemBinding binding;
        if (convertView == null) {
            binding = ThreadListItemBinding.inflate(inflater, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (ThreadListItemBinding) convertView.getTag();
        }

        MessagingThread thread = getItem(position);

        binding.threadSubject.setText(thread.subject);
        binding.threadSubject.setTypeface(null, thread.read ? Typeface.NORMAL : Typeface.BOLD);
        binding.threadUnread.setVisibility(thread.read ? View.INVISIBLE : View.VISIBLE);

        binding.threadUsers.setText(thread.getThreadUsers(context, loggedInUserName, partners, true));

        // "Name: last reply" when the last writer is known, else just the summary.
        if (TextUtils.isEmpty(thread.summary)) {
            binding.threadSummaryContainer.setVisibility(View.GONE);
        } else {
            binding.threadSummaryContainer.setVisibility(View.VISIBLE);
            binding.threadSummary.setText(TextUtils.isEmpty(thread.lastReplyUserName)
                    ? thread.summary
                    : thread.lastReplyUserName + ": " + thread.summary);
        }

        Date displayTime = thread.getDisplayTime();
        if (displayTime == null) {
            binding.threadUpdatedAt.setText("");
        } else {
            binding.threadUpdatedAt.setText(MessagingDate.formatMessageTime(context, displayTime, System.currentTimeMillis()));
        }

        boolean selected = selectedThreadId != null && selectedThreadId.equals(thread.id);
        binding.threadBackground.setActivated(selected);
        binding.threadBackground.setBackgroundColor(ContextCompat.getColor(context,
                selected ? R.color.grey_300 : R.color.transparent));

        return binding.getRoot();
    }
}
