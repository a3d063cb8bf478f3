/*
 * Also serves as a StickyListHeadersAdapter. getHeaderId groups each row as dispatcher (0) or
 * worker (1), and a header is drawn where that id changes. The ticked set is kept apart from the
 * rows and keyed by contact id, so ticks survive scrolling and view reuse. Each change calls
 * notifyDataSetChanged so the rows redraw their marks. Reading ticks back walks the contact list,
 * so ticked ids not in the list stay in the set but are never returned.
 */
package com.drabelia.android.ui.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

import com.drabelia.android.R;
import com.drabelia.android.databinding.ContactsGridItemBinding;
import com.drabelia.android.databinding.ContactsGridTitleBinding;
import com.drabelia.android.model.MessagingContact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The people a new thread can be sent to, under a "Dispatchers" and a "Workers" header (the
 * contacts arrive ordered dispatchers first). The adapter keeps which contacts are ticked, by
 * contact id; the row id is the contact id.
 */
public class SelectRecipientListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private static final long HEADER_DISPATCHERS = 0L;
    private static final long HEADER_WORKERS = 1L;

    private final Context context;
    private final LayoutInflater inflater;
    private final List<MessagingContact> contacts;
    /**
     * Ticked contact ids, in the order they were ticked.
     */
    private final Set<Long> checked = new LinkedHashSet<>();

    public SelectRecipientListAdapter(Context context, List<MessagingContact> contacts) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount and the lookups never meet null.
        this.contacts = contacts != null ? contacts : new ArrayList<MessagingContact>();
    }

    /**
     * Replaces the ticked contacts with these ids; null ticks none.
     */
    public void setSelectedItems(ArrayList<Long> ids) {
        // Clearing first drops the previous selection; duplicate ids in the argument collapse into
        // one entry.
        checked.clear();
        if (ids != null) {
            checked.addAll(ids);
        }
        notifyDataSetChanged();
    }

    public void setItemChecked(long id, boolean isChecked) {
        if (isChecked) {
            // Ticking an id that is already ticked, or unticking one that is not, leaves the set
            // unchanged, but the list still redraws.
            checked.add(id);
        } else {
            checked.remove(id);
        }
        notifyDataSetChanged();
    }

    public boolean isItemChecked(long id) {
        // The long is boxed to Long, which matches the stored ids by value.
        return checked.contains(id);
    }

    /**
     * The ticked contacts that are in this list, in list order.
     */
    public ArrayList<Long> getCheckedItems() {
        ArrayList<Long> result = new ArrayList<>();
        for (MessagingContact c : contacts) {
            // Contacts without an id can never match and are skipped. Example: ticks made in the
            // order 7 then 3, with the list holding 3 before 7, return [3, 7], in list order
            // rather than tick order.
            if (c.id != null && checked.contains(c.id)) {
                result.add(c.id);
            }
        }
        return result;
    }

    /**
     * The ticked contacts that are not dispatchers; used when "all dispatchers" is chosen, which
     * covers the dispatchers already.
     */
    public ArrayList<Long> getCheckedItemsExcludingDispatchers() {
        ArrayList<Long> result = new ArrayList<>();
        for (MessagingContact c : contacts) {
            // A ticked dispatcher is left out. Example: ticked {3, a dispatcher; 7, a worker}
            // returns [7].
            if (c.id != null && !c.dispatcher && checked.contains(c.id)) {
                result.add(c.id);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public MessagingContact getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        Long id = contacts.get(position).id;
        // A contact without an id reports -1 as its row id.
        return id == null ? -1L : id;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactsGridItemBinding binding;
        if (convertView == null) {
            binding = ContactsGridItemBinding.inflate(inflater, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (ContactsGridItemBinding) convertView.getTag();
        }

        MessagingContact contact = getItem(position);
        binding.contactsGridText.setText(contact.name);
        if (TextUtils.isEmpty(contact.name)) {
            // An empty or null name is not passed to the avatar; setNames is called with no names
            // instead.
            binding.contactsGridAvatar.setNames();
        } else {
            binding.contactsGridAvatar.setNames(contact.name);
        }

        // The mark, the activated state and the background are set both ways on every call, so a
        // reused view never keeps another row's tick.
        boolean isChecked = contact.id != null && checked.contains(contact.id);
        binding.contactsGridCheck.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
        binding.contactsGridBackground.setActivated(isChecked);
        binding.contactsGridBackground.setBackgroundColor(ContextCompat.getColor(context,
                isChecked ? R.color.grey_300 : R.color.transparent));

        return binding.getRoot();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        ContactsGridTitleBinding binding;
        if (convertView == null) {
            binding = ContactsGridTitleBinding.inflate(inflater, parent, false);
            binding.getRoot().setTag(binding);
        } else {
            binding = (ContactsGridTitleBinding) convertView.getTag();
        }
        // The title follows getHeaderId for the same row, so it always matches how the rows are
        // grouped.
        binding.contactsGridTitleText.setText(getHeaderId(position) == HEADER_DISPATCHERS
                ? R.string.contacts_grid_title_dispatchers
                : R.string.contacts_grid_title_workers);
        return binding.getRoot();
    }

    @Override
    public long getHeaderId(int position) {
        // Only two header ids occur: 0 for dispatchers and 1 for workers.
        return getItem(position).dispatcher ? HEADER_DISPATCHERS : HEADER_WORKERS;
    }
}
