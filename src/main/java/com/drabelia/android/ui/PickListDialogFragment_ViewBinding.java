/*
 * Connects PickListDialogFragment's list and search fields and its done-button handler to views in
 * an inflated layout, and undoes these links in unbind.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class PickListDialogFragment_ViewBinding implements Unbinder {
  private PickListDialogFragment target;

  private View view7f0a042b;

  /**
   * Each lookup is required, so a layout missing any of the three ids fails here instead of
   * leaving a null field. The done button's view is kept so that unbind can remove its listener.
   */
  public PickListDialogFragment_ViewBinding(final PickListDialogFragment target, View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.picklist_editor_list, "field 'listView'", ListView.class);
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.picklist_search_dialog, "field 'filterTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.spinner_selection_done_button, "method 'onDoneButtonClicked'");
    view7f0a042b = view;
    // The debouncing listener drops rapid repeat clicks before forwarding to onDoneButtonClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneButtonClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PickListDialogFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of silently repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.filterTextView = null;

    view7f0a042b.setOnClickListener(null);
    view7f0a042b = null;
  }
}
