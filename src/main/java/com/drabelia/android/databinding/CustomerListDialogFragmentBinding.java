/*
 * Wraps the customer list dialog layout, a LinearLayout root holding an empty-state text, a list
 * view, a search field and an inner LinearLayout. Both inflate overloads end in bind, which
 * resolves every reference once by ID and then either builds the holder or throws. Callers read
 * the public final fields instead of searching the hierarchy again, and getRoot returns the view
 * to show.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class CustomerListDialogFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customerListDialogFragmentEmpty;

  @NonNull
  public final ListView customerListDialogFragmentListView;

  @NonNull
  public final EditText customerListSearchDialog;

  @NonNull
  public final LinearLayout linearLayout;

  private CustomerListDialogFragmentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView customerListDialogFragmentEmpty,
      @NonNull ListView customerListDialogFragmentListView,
      @NonNull EditText customerListSearchDialog, @NonNull LinearLayout linearLayout) {
    this.rootView = rootView;
    this.customerListDialogFragmentEmpty = customerListDialogFragmentEmpty;
    this.customerListDialogFragmentListView = customerListDialogFragmentListView;
    this.customerListSearchDialog = customerListSearchDialog;
    this.linearLayout = linearLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomerListDialogFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerListDialogFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params that suit it. Attaching
    // always happens in the explicit addView below, so a true flag with a null parent fails there
    // with a NullPointerException.
    View root = inflater.inflate(R.layout.customer_list_dialog_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerListDialogFragmentBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so after a break it names the first view that was
    // not found.
    int id;
    // Lookups run in a fixed order and stop at the first miss. For example, if the empty text
    // exists but the list view does not, the break leaves id at the list view's ID, and that name
    // goes into the message.
    missingId: {
      id = R.id.customer_list_dialog_fragment_empty;
      TextView customerListDialogFragmentEmpty = ViewBindings.findChildViewById(rootView, id);
      if (customerListDialogFragmentEmpty == null) {
        break missingId;
      }

      id = R.id.customer_list_dialog_fragment_list_view;
      ListView customerListDialogFragmentListView = ViewBindings.findChildViewById(rootView, id);
      if (customerListDialogFragmentListView == null) {
        break missingId;
      }

      id = R.id.customer_list_search_dialog;
      EditText customerListSearchDialog = ViewBindings.findChildViewById(rootView, id);
      if (customerListSearchDialog == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      // The cast assumes the layout root is a LinearLayout; any other root type raises
      // ClassCastException here instead of the missing-view error.
      return new CustomerListDialogFragmentBinding((LinearLayout) rootView,
          customerListDialogFragmentEmpty, customerListDialogFragmentListView,
          customerListSearchDialog, linearLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
