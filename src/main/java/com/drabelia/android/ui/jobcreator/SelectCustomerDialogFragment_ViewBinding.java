/*
 * Connects SelectCustomerDialogFragment to its inflated layout by looking up the customer list,
 * search field and empty-text view by id and assigning them to the fragment's fields. unbind
 * clears those fields and may run only once.
 */
package com.drabelia.android.ui.jobcreator;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class SelectCustomerDialogFragment_ViewBinding implements Unbinder {
  private SelectCustomerDialogFragment target;

  public SelectCustomerDialogFragment_ViewBinding(SelectCustomerDialogFragment target,
      View source) {
    this.target = target;

    target.customerList = Utils.findRequiredViewAsType(source, R.id.customer_list_dialog_fragment_list_view, "field 'customerList'", ListView.class);
    target.filterTextView = Utils.findRequiredViewAsType(source, R.id.customer_list_search_dialog, "field 'filterTextView'", TextView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.customer_list_dialog_fragment_empty, "field 'emptyText'", TextView.class);
  }

  @Override
  public void unbind() {
    SelectCustomerDialogFragment target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.customerList = null;
    target.filterTextView = null;
    target.emptyText = null;
  }
}
