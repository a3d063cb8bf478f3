/*
 * Shows a searchable single-choice list dialog for a custom field's pick-list and reports the
 * chosen value to a CustomFieldHost, keyed by the field's UUID. newInstance copies the field's
 * items, current value, label and UUID into the arguments bundle, which then acts as the
 * fragment's shared state: onCreate reads the items from it, onViewCreated builds the title and
 * adapter from it, and doneEditing writes the final choice back into it. Typing in the search box
 * refilters the adapter and may preselect the first match. A choice reaches the host either at
 * once on an item click or, when filtering leaves exactly one item, when editing ends. The host
 * must be set with setCustomFieldHost after creation and is cleared once a choice is recorded or
 * the fragment detaches.
 */
package com.drabelia.android.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.adapter.SearchablePickListItemsAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;

public class PickListDialogFragment extends VworkDialogFragment implements
        SearchablePickListItemsAdapter.PickListItemClickListener {

    private final static String TAG = "PickListDialogFragment";
    private static final String KEY_ITEMS = "PicklistDialogFragment.ITEMS";
    /**
     * KEY_SELECTED_ITEM serves both as an argument key and as the saved-state key read in onCreate
     * and written in onSaveInstanceState.
     */
    private static final String KEY_SELECTED_ITEM = "PicklistDialogFragment.SELECTED_ITEM";
    private static final String KEY_TITLE = "PicklistDialogFragment.TITLE";
    private static final String KEY_ID = "PicklistDialogFragment.ID";
    @BindView(R.id.picklist_editor_list)
    public ListView listView;
    /**
     * Restored in onCreate, from saved state after recreation or from the arguments on first
     * creation, and written back in onSaveInstanceState.
     */
    private String checkedItem;
    /**
     * Receives picked values; it is null until setCustomFieldHost is called and is reset to null
     * after a choice is recorded or on detach, so every notify call checks it first.
     */
    private CustomFieldHost customFieldHost;
    @BindView(R.id.picklist_search_dialog)
    TextView filterTextView;
    private ArrayList<String> items;
    /**
     * Holds the same adapter that is installed on listView in onViewCreated; it is null before
     * then, which the text watcher checks.
     */
    private SearchablePickListItemsAdapter adapter;


    /**
     * Only CustomField instances are reloaded from the database; other CustomFieldBase types are
     * read exactly as passed in.
     */
    public static PickListDialogFragment newInstance(CustomFieldBase field) {


        Bundle args = new Bundle();

        // Stored custom fields are refreshed from the database before their values are read
        if (field instanceof CustomField) {
            try {
                Daos.get(CustomField.class).refresh((CustomField) field);
            } catch (SQLException throwables) {
                throwables.printStackTrace();
                VWLog.e(TAG, "PickListDialogFragment failed to be retrieved from DB", throwables);
            }
        }


        args.putStringArrayList(KEY_ITEMS, field.getPickListItems());
        args.putString(KEY_SELECTED_ITEM, field.getValue());
        args.putString(KEY_TITLE, field.getLabel());
        args.putString(KEY_ID, field.getUUID());

        PickListDialogFragment frag = new PickListDialogFragment();
        // Call setArguments to bundle the field with the PicklistDialogFragment instance.
        frag.setArguments(args);

        return frag;

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        doneEditing();
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancelled dialog fragment normally also receives onDismiss, so doneEditing can run
        // twice. The second run does not notify again, because the first run cleared the host.
        doneEditing();
        super.onCancel(dialog);
    }

    /**
     * Stores the final choice in the arguments under KEY_SELECTED_ITEM, so a recreated view starts
     * with it selected. An explicit pick wins; otherwise a filter that leaves exactly one item
     * counts as a pick. For example, typing until one item remains and pressing done both stores
     * and reports that item. With zero or several items and no pick, it returns without touching
     * the arguments or the host.
     */
    public void doneEditing() {

        SearchablePickListItemsAdapter adapter = ((SearchablePickListItemsAdapter) listView.getAdapter());

        //if value was picked from the list
        if (adapter.selectedValue != null) {
            getArguments().putString(KEY_SELECTED_ITEM, adapter.selectedValue);
        } //if only one value was left in the list after filtering
        else if (adapter.getItems().size() == 1) {
            getArguments().putString(KEY_SELECTED_ITEM, adapter.getItem(0));
            // Clicks were already forwarded by onItemClicked; a value left by the filter was not.
            if (customFieldHost != null) {
                customFieldHost.onPickListEdited(getArguments().getString(KEY_ID), adapter.getItem(0));
            }
        } else {
            return;
        }

        // Clearing the host stops the back-to-back calls, done button then onDismiss or onCancel
        // then onDismiss, from reporting the same value twice.
        if (customFieldHost != null) {
            VWLog.i(TAG, "doneEditing: checkedItem=%s", getArguments().getString(KEY_SELECTED_ITEM));
            customFieldHost = null;
        }

    }


    /**
     * Wired to the done button through the view binding; dismiss then triggers onDismiss, which
     * runs doneEditing again.
     */
    @OnClick(R.id.spinner_selection_done_button)
    public void onDoneButtonClicked() {
        doneEditing();
        dismiss();
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Keeps the fragment from calling back into a host it is no longer attached to.
        customFieldHost = null;

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            checkedItem = getArguments().getString(KEY_SELECTED_ITEM);
        } else {
            checkedItem = savedInstanceState.getString(KEY_SELECTED_ITEM);
        }
        // Items always come from the arguments, even after recreation, since they are not written
        // to the saved state.
        items = getArguments().getStringArrayList(KEY_ITEMS);

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.picklist_editor, container, false);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run before listView and filterTextView are used below; it fills both fields and
        // wires the done button.
        ButterKnife.bind(this, view);

        Dialog d = getDialog();
        String title = getArguments().getString(KEY_TITLE);
        d.setTitle(title);

        // The initial selection is read from the arguments, which doneEditing may already have
        // updated before the view is recreated.
        adapter =
                new SearchablePickListItemsAdapter(getContext(), items, getArguments().getString(KEY_SELECTED_ITEM));

        listView.setAdapter(adapter);
        adapter.setOnPickListItemClickListener(this);
        filterTextView.addTextChangedListener(new RefilterTextWatcher(listView));
    }

    /**
     * Reports the adapter's selectedValue as it stands when the click arrives. The dialog stays
     * open, so each later click reports again.
     */
    @Override
    public void onItemClicked(View view, int position) {
        if (customFieldHost != null) {
            customFieldHost.onPickListEdited(getArguments().getString(KEY_ID),
                    adapter.selectedValue);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_SELECTED_ITEM, checkedItem);
        super.onSaveInstanceState(outState);
    }


    public void setCustomFieldHost(CustomFieldHost customFieldHost) {
        this.customFieldHost = customFieldHost;
    }

    public CustomFieldHost getCustomFieldHost() {
        return customFieldHost;
    }

    /**
     * Refilters the list on each text change and preselects a match when the result is short.
     */
    public class RefilterTextWatcher implements TextWatcher {

        /**
         * Only checked for null and for having an adapter; filtering itself goes through the
         * enclosing fragment's adapter field.
         */
        private final ListView target;


        public RefilterTextWatcher(ListView target) {
            this.target = target;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (target != null && target.getAdapter() != null && adapter != null) {
                adapter.getFilter().filter(s);
            }
        }

        /**
         * Preselects item 0 when one to three items remain. For example, a filter that leaves 2
         * items selects the first, while 0 or 4 remaining items leave the selection unchanged.
         */
        @Override
        public void afterTextChanged(Editable s) {

            //automatically select the first item if three or fewer are left in the list after filtering
            if (adapter.getItems().size() <= 3 && adapter.getItems().size() != 0) {
                adapter.setSelectedItem(adapter.getItem(0));
            }
        }
    }

}
