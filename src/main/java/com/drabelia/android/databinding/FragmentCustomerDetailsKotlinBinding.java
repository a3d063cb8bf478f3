/*
 * Binds the fragment_customer_details_kotlin layout into a holder with seven typed views under a
 * LinearLayout root: two RecyclerViews, four TextViews and a Button. The inflate overloads build
 * the tree and then call bind. bind checks the ids in field order and either returns a fully
 * populated binding or throws a NullPointerException that names the first missing view.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentCustomerDetailsKotlinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * bind only finds this view; it sets no adapter or layout manager on either RecyclerView, so the
   * caller must configure both before they show rows.
   */
  @NonNull
  public final RecyclerView additionalFieldsRecyclerView;

  @NonNull
  public final RecyclerView contactsRecyclerView;

  @NonNull
  public final TextView customerAddress;

  @NonNull
  public final TextView customerEmail;

  @NonNull
  public final TextView customerName;

  @NonNull
  public final TextView customerNotes;

  @NonNull
  public final Button doneButton;

  /**
   * Private, so every instance comes from bind. Five parameters are TextView or RecyclerView with
   * neighbours of the same type, so the argument order in bind must follow this order exactly.
   */
  private FragmentCustomerDetailsKotlinBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView additionalFieldsRecyclerView,
      @NonNull RecyclerView contactsRecyclerView, @NonNull TextView customerAddress,
      @NonNull TextView customerEmail, @NonNull TextView customerName,
      @NonNull TextView customerNotes, @NonNull Button doneButton) {
    this.rootView = rootView;
    this.additionalFieldsRecyclerView = additionalFieldsRecyclerView;
    this.contactsRecyclerView = contactsRecyclerView;
    this.customerAddress = customerAddress;
    this.customerEmail = customerEmail;
    this.customerName = customerName;
    this.customerNotes = customerNotes;
    this.doneButton = doneButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCustomerDetailsKotlinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates detached and then adds the root itself, so bind always sees the layout root. parent
   * must be non-null when attachToParent is true.
   */
  @NonNull
  public static FragmentCustomerDetailsKotlinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_customer_details_kotlin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a LinearLayout that contains all seven ids. Otherwise bind throws
   * ClassCastException for a wrong root type, or NullPointerException for an absent child.
   */
  @NonNull
  public static FragmentCustomerDetailsKotlinBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.additional_fields_recycler_view;
      RecyclerView additionalFieldsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (additionalFieldsRecyclerView == null) {
        break missingId;
      }

      id = R.id.contacts_recycler_view;
      RecyclerView contactsRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (contactsRecyclerView == null) {
        break missingId;
      }

      id = R.id.customer_address;
      TextView customerAddress = ViewBindings.findChildViewById(rootView, id);
      if (customerAddress == null) {
        break missingId;
      }

      id = R.id.customer_email;
      TextView customerEmail = ViewBindings.findChildViewById(rootView, id);
      if (customerEmail == null) {
        break missingId;
      }

      id = R.id.customer_name;
      TextView customerName = ViewBindings.findChildViewById(rootView, id);
      if (customerName == null) {
        break missingId;
      }

      id = R.id.customer_notes;
      TextView customerNotes = ViewBindings.findChildViewById(rootView, id);
      if (customerNotes == null) {
        break missingId;
      }

      id = R.id.done_button;
      Button doneButton = ViewBindings.findChildViewById(rootView, id);
      if (doneButton == null) {
        break missingId;
      }

      // Reached only when every lookup returned non-null; the constructor receives the views in
      // declaration order.
      return new FragmentCustomerDetailsKotlinBinding((LinearLayout) rootView,
          additionalFieldsRecyclerView, contactsRecyclerView, customerAddress, customerEmail,
          customerName, customerNotes, doneButton);
    }
    // id still holds the identifier of the lookup that broke out, for example R.id.customer_email
    // when only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
