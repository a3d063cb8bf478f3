/*
 * Connects the dialog's three view fields to views in its inflated layout and later releases them.
 * The constructor looks up each id in source and casts it; if a view is missing or has the wrong
 * type, it fails with the quoted field name in the message. unbind nulls the fields and may run
 * only once.
 */
package com.drabelia.android.ui.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class CustomerDetailsDialogFragment_ViewBinding implements Unbinder {
  private CustomerDetailsDialogFragment target;

  public CustomerDetailsDialogFragment_ViewBinding(CustomerDetailsDialogFragment target,
      View source) {
    this.target = target;

    target.doneButton = Utils.findRequiredViewAsType(source, R.id.customer_details_done_button, "field 'doneButton'", Button.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.customer_details_list, "field 'listView'", ListView.class);
    target.customerName = Utils.findRequiredViewAsType(source, R.id.customer_details_title, "field 'customerName'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomerDetailsDialogFragment target = this.target;
    // A second unbind finds the target already cleared and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneButton = null;
    target.listView = null;
    target.customerName = null;
  }
}
