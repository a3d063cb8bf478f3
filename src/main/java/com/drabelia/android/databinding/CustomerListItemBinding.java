/*
 * Binds one row of the customer list: a LinearLayout holding an address text, a currently-selected
 * image and a name text. A row is either created with inflate or an existing row view is wrapped
 * with bind. Both paths yield the same holder, with every field non-null.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CustomerListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customerListItemAddress;

  @NonNull
  public final ImageView customerListItemCurrentlySelected;

  @NonNull
  public final TextView customerListItemName;

  private CustomerListItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView customerListItemAddress,
      @NonNull ImageView customerListItemCurrentlySelected,
      @NonNull TextView customerListItemName) {
    this.rootView = rootView;
    this.customerListItemAddress = customerListItemAddress;
    this.customerListItemCurrentlySelected = customerListItemCurrentlySelected;
    this.customerListItemName = customerListItemName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never forwarded to the inflater. Passing a parent with false yields a view
    // that gets layout params from that parent but is not added to it, which is what an adapter
    // row needs.
    View root = inflater.inflate(R.layout.customer_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerListItemBinding bind(@NonNull View rootView) {
    // Each lookup overwrites id before searching, so the value left after a break is the ID that
    // failed. When all three views are present, the labelled block returns and the throw is never
    // reached.
    int id;
    missingId: {
      id = R.id.customer_list_item_address;
      TextView customerListItemAddress = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemAddress == null) {
        break missingId;
      }

      id = R.id.customer_list_item_currently_selected;
      ImageView customerListItemCurrentlySelected = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemCurrentlySelected == null) {
        break missingId;
      }

      id = R.id.customer_list_item_name;
      TextView customerListItemName = ViewBindings.findChildViewById(rootView, id);
      if (customerListItemName == null) {
        break missingId;
      }

      return new CustomerListItemBinding((LinearLayout) rootView, customerListItemAddress,
          customerListItemCurrentlySelected, customerListItemName);
    }
    // getResourceName turns the int ID into its full resource name for the message. The error is a
    // NullPointerException, so callers that catch a different type will not see it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
