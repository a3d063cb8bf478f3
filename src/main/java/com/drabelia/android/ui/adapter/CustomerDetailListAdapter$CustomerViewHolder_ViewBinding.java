/*
 * Looks up the seven views of a customer detail row by resource id and stores each one in the
 * matching field of the CustomerViewHolder. Binding fails at construction if any view is missing
 * or has the wrong type. unbind nulls those fields again.
 */
package com.drabelia.android.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class CustomerDetailListAdapter$CustomerViewHolder_ViewBinding implements Unbinder {
  /**
   * Held until unbind, where null marks the bindings as cleared.
   */
  private CustomerDetailListAdapter.CustomerViewHolder target;

  public CustomerDetailListAdapter$CustomerViewHolder_ViewBinding(CustomerDetailListAdapter.CustomerViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view is not of the given class. The
    // quoted string names the field in that error message.
    target.section_header = Utils.findRequiredViewAsType(source, R.id.customer_list_section_header, "field 'section_header'", RelativeLayout.class);
    target.item_value = Utils.findRequiredViewAsType(source, R.id.customer_list_item_value, "field 'item_value'", TextView.class);
    target.item_title = Utils.findRequiredViewAsType(source, R.id.customer_list_item_title, "field 'item_title'", TextView.class);
    target.item_container = Utils.findRequiredViewAsType(source, R.id.customer_list_item_data, "field 'item_container'", RelativeLayout.class);
    target.section_header_text = Utils.findRequiredViewAsType(source, R.id.customer_list_item_section_header_text, "field 'section_header_text'", TextView.class);
    target.secondary_action_container = Utils.findRequiredViewAsType(source, R.id.customer_list_secondary_action_container, "field 'secondary_action_container'", RelativeLayout.class);
    target.secondary_action_button = Utils.findRequiredViewAsType(source, R.id.customer_list_secondary_action_button, "field 'secondary_action_button'", ImageView.class);
  }

  @Override
  public void unbind() {
    CustomerDetailListAdapter.CustomerViewHolder target = this.target;
    // A second unbind call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the holder is released even
    // though only a local copy is used below.
    this.target = null;

    target.section_header = null;
    target.item_value = null;
    target.item_title = null;
    target.item_container = null;
    target.section_header_text = null;
    target.secondary_action_container = null;
    target.secondary_action_button = null;
  }
}
