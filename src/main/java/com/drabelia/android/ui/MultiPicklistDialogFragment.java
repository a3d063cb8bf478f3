/*
 * Dialog that shows a multi-select list of a custom field's picklist options and reports the
 * selected values to a host. newInstance packs the options, current selection, label and UUID into
 * arguments. onCreate restores the selection, and onViewCreated hands it to the adapter. Whether
 * the dialog closes by the done button, dismiss or cancel, doneEditing reports the selection at
 * most once, because it clears the host after reporting.
 */
package com.drabelia.android.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.adapter.MultiPickItemAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;

/**
 * Edits the value of a multi picklist custom field.
 */
public class MultiPicklistDialogFragment extends VworkDialogFragment {
  private static final String TAG = "MultiPicklistDialogFragment";
  /**
   * KEY_SELECTED_ITEMS is used both in the creation arguments and in the saved instance state.
   */
  private static final String KEY_ITEMS =
      "MultiPicklistDialogFragment.ITEMS";
  private static final String KEY_SELECTED_ITEMS =
      "MultiPicklistDialogFragment.SELECTED_ITEMS";
  private static final String KEY_TITLE =
      "MultiPicklistDialogFragment.TITLE";
  private static final String KEY_ID =
      "MultiPicklistDialogFragment.ID";
  @BindView(R.id.multi_picklist_editor_list) public ListView listView;
  @BindView(R.id.multi_picklist_editor_done_button) public Button doneButton;
  private MultiPickItemAdapter adapter;
  private ArrayList<String> items;
  /**
   * The same list is given to the adapter, and doneEditing reports this list, not the adapter's
   * own result.
   */
  private ArrayList<String> checkedItems;
  /**
   * Null until setCustomFieldHost is called, and cleared after one report or on detach. It is not
   * saved, so a recreated dialog reports nothing unless a host is set again.
   */
  private CustomFieldHost customFieldHost;

  public static MultiPicklistDialogFragment newInstance(CustomFieldBase field) {
    Bundle args = new Bundle();
    ArrayList<String> items = field.getPickListItems();
    ArrayList<String> checkedItems =
        field.getMultipleValues() == null ? new ArrayList<>() : new ArrayList<>(field.getMultipleValues());
    String title = field.getLabel();
    String id = field.getUUID();
    args.putStringArrayList(KEY_ITEMS, items);
    args.putStringArrayList(KEY_SELECTED_ITEMS, checkedItems);
    args.putString(KEY_TITLE, title);
    args.putString(KEY_ID, id);
    MultiPicklistDialogFragment f = new MultiPicklistDialogFragment();
    f.setArguments(args);
    return f;
  }

  /**
   * Both dismiss and cancel report through doneEditing, and the null check there turns the later
   * call into a no-op.
   */
  @Override public void onDismiss(DialogInterface dialogInterface) {
    doneEditing();
    super.onDismiss(dialogInterface);
  }

  @Override public void onCancel(DialogInterface dialogInterface) {
    doneEditing();
    super.onCancel(dialogInterface);
  }

  /**
   * For example, a done click reports and clears the host, then dismiss() triggers onDismiss,
   * whose doneEditing call finds the host null and does nothing.
   */
  public void doneEditing() {
    if (customFieldHost != null) {
      VWLog.i(TAG, "doneEditing: checkedItems=%s, adapter.getCheckedItems=%s", checkedItems,
          adapter.getCheckedItems());
      customFieldHost.onMultiSelectFieldEdited(getArguments().getString(KEY_ID), checkedItems);
      customFieldHost = null;
    }
  }

  @OnClick(R.id.multi_picklist_editor_done_button) public void onDoneButtonClicked() {
    doneEditing();
    dismiss();
  }

  /**
   * Clearing the host here means a dismissal after detach reports nothing.
   */
  @Override public void onDetach() {
    super.onDetach();
    customFieldHost = null;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Saved state wins over the arguments, so selection changes survive recreation, while the
    // option list always comes from the arguments.
    if (savedInstanceState == null) {
      checkedItems = getArguments().getStringArrayList(KEY_SELECTED_ITEMS);
    } else {
      checkedItems = savedInstanceState.getStringArrayList(KEY_SELECTED_ITEMS);
    }
    items = getArguments().getStringArrayList(KEY_ITEMS);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.multi_picklist_editor, container, false);
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    getDialog().setTitle(getArguments().getString(KEY_TITLE));
    // items and checkedItems must already be set by onCreate before the adapter is built here.
    adapter = new MultiPickItemAdapter(getContext(), items, checkedItems);
    listView.setAdapter(adapter);
  }

  /**
   * Saves the current selection under the same key that onCreate reads back.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putStringArrayList(KEY_SELECTED_ITEMS, checkedItems);
    super.onSaveInstanceState(outState);
  }

  public void setCustomFieldHost(CustomFieldHost customFieldHost) {
    this.customFieldHost = customFieldHost;
  }
}
