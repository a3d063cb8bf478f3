/*
 * Holds the views of the contact_support_reason layout: an editable reason field and a text label
 * under a LinearLayout root. inflate creates the tree and bind resolves both children, the edit
 * field first. A layout lacking both therefore reports contact_support_reason.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ContactSupportReasonBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText contactSupportReason;

  @NonNull
  public final TextView textView1;

  private ContactSupportReasonBinding(@NonNull LinearLayout rootView,
      @NonNull EditText contactSupportReason, @NonNull TextView textView1) {
    this.rootView = rootView;
    this.contactSupportReason = contactSupportReason;
    this.textView1 = textView1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContactSupportReasonBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and does not attach, so the root comes back unattached with default layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContactSupportReasonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot true would return parent instead of the new root. The root is
    // therefore added by hand and kept for bind.
    View root = inflater.inflate(R.layout.contact_support_reason, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContactSupportReasonBinding bind(@NonNull View rootView) {
    // Looks up each required child; breaks out with the id of the first missing one.
    int id;
    missingId: {
      EditText contactSupportReason = ViewBindings.findChildViewById(rootView, R.id.contact_support_reason);
      if (contactSupportReason == null) {
        id = R.id.contact_support_reason;
        break missingId;
      }

      TextView textView1 = ViewBindings.findChildViewById(rootView, R.id.textView1);
      if (textView1 == null) {
        id = R.id.textView1;
        break missingId;
      }

      // Built only after both lookups succeed, so neither field can be null on a returned binding.
      // A root that is not a LinearLayout raises ClassCastException.
      return new ContactSupportReasonBinding((LinearLayout) rootView, contactSupportReason,
          textView1);
    }
    // id is always assigned before the break, and getResourceName turns it into package:type/entry
    // text for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
