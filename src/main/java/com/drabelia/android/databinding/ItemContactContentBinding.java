/*
 * Binds the item_contact_content layout, a LinearLayout root with six TextViews: address, email,
 * fax, mobile, name and phone. inflate creates the tree and hands it to bind, which looks the six
 * up by id in that order. bind stops at the first view not found and throws a NullPointerException
 * with its resource name. Only when all six exist does the private constructor store the
 * references, which then stay fixed.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ItemContactContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contactAddress;

  @NonNull
  public final TextView contactEmail;

  @NonNull
  public final TextView contactFax;

  @NonNull
  public final TextView contactMobile;

  @NonNull
  public final TextView contactName;

  @NonNull
  public final TextView contactPhone;

  /**
   * Parameters are in the same alphabetical order that bind uses for its lookups.
   */
  private ItemContactContentBinding(@NonNull LinearLayout rootView,
      @NonNull TextView contactAddress, @NonNull TextView contactEmail,
      @NonNull TextView contactFax, @NonNull TextView contactMobile,
      @NonNull TextView contactName, @NonNull TextView contactPhone) {
    this.rootView = rootView;
    this.contactAddress = contactAddress;
    this.contactEmail = contactEmail;
    this.contactFax = contactFax;
    this.contactMobile = contactMobile;
    this.contactName = contactName;
    this.contactPhone = contactPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemContactContentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemContactContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false stops the inflater from attaching. attachToParent true then adds the view to parent,
    // which must not be null.
    View root = inflater.inflate(R.layout.item_contact_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemContactContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing child view.
    int id;
    // id holds the id of the lookup in progress. If address and email are found but fax is not,
    // the break leaves R.id.contact_fax in id, and mobile, name and phone are never searched.
    missingId: {
      id = R.id.contact_address;
      TextView contactAddress = ViewBindings.findChildViewById(rootView, id);
      if (contactAddress == null) {
        break missingId;
      }

      id = R.id.contact_email;
      TextView contactEmail = ViewBindings.findChildViewById(rootView, id);
      if (contactEmail == null) {
        break missingId;
      }

      id = R.id.contact_fax;
      TextView contactFax = ViewBindings.findChildViewById(rootView, id);
      if (contactFax == null) {
        break missingId;
      }

      id = R.id.contact_mobile;
      TextView contactMobile = ViewBindings.findChildViewById(rootView, id);
      if (contactMobile == null) {
        break missingId;
      }

      id = R.id.contact_name;
      TextView contactName = ViewBindings.findChildViewById(rootView, id);
      if (contactName == null) {
        break missingId;
      }

      id = R.id.contact_phone;
      TextView contactPhone = ViewBindings.findChildViewById(rootView, id);
      if (contactPhone == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new ItemContactContentBinding((LinearLayout) rootView, contactAddress, contactEmail,
          contactFax, contactMobile, contactName, contactPhone);
    }
    // The message reads "Missing required view with ID: " followed by the package:type/name
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
