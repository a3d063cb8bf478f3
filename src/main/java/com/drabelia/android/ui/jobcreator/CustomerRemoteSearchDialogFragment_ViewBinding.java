/*
 * Wires a CustomerRemoteSearchDialogFragment to its layout: the constructor looks up three
 * required views in the given root and stores them in the fragment's fields, and unbind clears
 * those fields again.
 */
package com.drabelia.android.ui.jobcreator;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class CustomerRemoteSearchDialogFragment_ViewBinding implements Unbinder {
  private CustomerRemoteSearchDialogFragment target;

  public CustomerRemoteSearchDialogFragment_ViewBinding(CustomerRemoteSearchDialogFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and the quoted text
    // names the field in that error.
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.customer_list_search_dialog, "field 'filterTextView'", TextView.class);
    target.customerList = Utils.findRequiredViewAsType(source, R.id.customer_list_dialog_fragment_list_view, "field 'customerList'", ListView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.customer_list_dialog_fragment_empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    CustomerRemoteSearchDialogFragment target = this.target;
    // A second unbind fails here rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterTextView = null;
    target.customerList = null;
    target.emptyText = null;
  }
}
