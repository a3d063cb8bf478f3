/*
 * Binds the signature_custom_field_editor layout, which holds a description label, cancel, delete
 * and done buttons, and a text field under a LinearLayout root. The inflate overloads build the
 * view tree and defer to bind. bind resolves each of the five children by ID in a fixed order and
 * either returns a complete binding or throws, naming the first missing ID. Callers reach the
 * views through the public final fields, each set once in the private constructor.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class SignatureCustomFieldEditorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Every public field references a child of the root found by bind; none of them is the root
   * itself.
   */
  @NonNull
  public final TextView signatureDescription;

  @NonNull
  public final Button signatureEditorCancelButton;

  @NonNull
  public final ImageButton signatureEditorDeleteButton;

  @NonNull
  public final Button signatureEditorDoneButton;

  @NonNull
  public final EditText signatureSignedBy;

  private SignatureCustomFieldEditorBinding(@NonNull LinearLayout rootView,
      @NonNull TextView signatureDescription, @NonNull Button signatureEditorCancelButton,
      @NonNull ImageButton signatureEditorDeleteButton, @NonNull Button signatureEditorDoneButton,
      @NonNull EditText signatureSignedBy) {
    this.rootView = rootView;
    this.signatureDescription = signatureDescription;
    this.signatureEditorCancelButton = signatureEditorCancelButton;
    this.signatureEditorDeleteButton = signatureEditorDeleteButton;
    this.signatureEditorDoneButton = signatureEditorDoneButton;
    this.signatureSignedBy = signatureSignedBy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureCustomFieldEditorBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand that leaves the view unattached and without parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureCustomFieldEditorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never asked to attach, because it would then return parent instead of the
    // new root. Attachment happens explicitly when attachToParent is true, which then needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.signature_custom_field_editor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureCustomFieldEditorBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // Checks go in declaration order. If both the cancel and done buttons are absent, for
    // instance, the exception names signature_editor_cancel_button.
    missingId: {
      id = R.id.signature_description;
      TextView signatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (signatureDescription == null) {
        break missingId;
      }

      id = R.id.signature_editor_cancel_button;
      Button signatureEditorCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureEditorCancelButton == null) {
        break missingId;
      }

      id = R.id.signature_editor_delete_button;
      ImageButton signatureEditorDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureEditorDeleteButton == null) {
        break missingId;
      }

      id = R.id.signature_editor_done_button;
      Button signatureEditorDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (signatureEditorDoneButton == null) {
        break missingId;
      }

      id = R.id.signature_signed_by;
      // An EditText is required here; a view with this ID but of another class fails at this
      // assignment with ClassCastException.
      EditText signatureSignedBy = ViewBindings.findChildViewById(rootView, id);
      if (signatureSignedBy == null) {
        break missingId;
      }

      // Only reached when all five lookups returned non-null. A root that is not a LinearLayout
      // still fails here on the cast.
      return new SignatureCustomFieldEditorBinding((LinearLayout) rootView, signatureDescription,
          signatureEditorCancelButton, signatureEditorDeleteButton, signatureEditorDoneButton,
          signatureSignedBy);
    }
    // Resolves the ID to a name such as "com.drabelia.android:id/signature_signed_by", so the
    // failure names the layout entry rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
