/*
 * Assigns the list and done-button views to MultiPicklistDialogFragment's fields and routes
 * debounced done clicks to onDoneButtonClicked. unbind clears those fields, removes the listener,
 * and throws if called twice.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class MultiPicklistDialogFragment_ViewBinding implements Unbinder {
  private MultiPicklistDialogFragment target;

  /**
   * Keeps the button as a plain View so unbind can remove its listener after the fragment's field
   * is nulled.
   */
  private View viewDoneButton;

  public MultiPicklistDialogFragment_ViewBinding(final MultiPicklistDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.listView = Utils.findRequiredViewAsType(source, R.id.multi_picklist_editor_list, "field 'listView'", ListView.class);
    // One lookup serves both the field and the click handler, and castView throws if the view is
    // not a Button.
    view = Utils.findRequiredView(source, R.id.multi_picklist_editor_done_button, "field 'doneButton' and method 'onDoneButtonClicked'");
    target.doneButton = Utils.castView(view, R.id.multi_picklist_editor_done_button, "field 'doneButton'", Button.class);
    viewDoneButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onDoneButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    MultiPicklistDialogFragment target = this.target;
    // The target is nulled before the fields, so a repeated unbind call fails here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.doneButton = null;

    viewDoneButton.setOnClickListener(null);
    viewDoneButton = null;
  }
}
