/*
 * Binds the signature_custom_field_preview layout, whose root LinearLayout also serves as the
 * signature container, along with a SignOnGlassView and two text labels. inflate builds the tree
 * and calls bind. bind takes the container straight from the root and looks up the other three
 * views by ID, throwing on the first one missing.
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
import com.drabelia.android.ui.component.SignOnGlassView;

public final class SignatureCustomFieldPreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView: bind assigns it from the root by cast, not by lookup.
   */
  @NonNull
  public final LinearLayout signatureContainer;

  /**
   * bind requires the view under signature_field to be a SignOnGlassView; any other class fails
   * with ClassCastException.
   */
  @NonNull
  public final SignOnGlassView signatureField;

  @NonNull
  public final TextView signatureSignedAt;

  @NonNull
  public final TextView signatureSignedBy;

  private SignatureCustomFieldPreviewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout signatureContainer, @NonNull SignOnGlassView signatureField,
      @NonNull TextView signatureSignedAt, @NonNull TextView signatureSignedBy) {
    this.rootView = rootView;
    this.signatureContainer = signatureContainer;
    this.signatureField = signatureField;
    this.signatureSignedAt = signatureSignedAt;
    this.signatureSignedBy = signatureSignedBy;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureCustomFieldPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureCustomFieldPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the call returns the new root. parent, when present, only shapes its
    // layout params, and attachToParent set to true needs it to be non-null.
    View root = inflater.inflate(R.layout.signature_custom_field_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureCustomFieldPreviewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      // The container is the root itself, which findChildViewById would not return since it
      // searches only below rootView. This cast also fails fast if the root is not a LinearLayout.
      LinearLayout signatureContainer = (LinearLayout) rootView;

      id = R.id.signature_field;
      SignOnGlassView signatureField = ViewBindings.findChildViewById(rootView, id);
      if (signatureField == null) {
        break missingId;
      }

      id = R.id.signature_signed_at;
      TextView signatureSignedAt = ViewBindings.findChildViewById(rootView, id);
      if (signatureSignedAt == null) {
        break missingId;
      }

      id = R.id.signature_signed_by;
      TextView signatureSignedBy = ViewBindings.findChildViewById(rootView, id);
      if (signatureSignedBy == null) {
        break missingId;
      }

      return new SignatureCustomFieldPreviewBinding((LinearLayout) rootView, signatureContainer,
          signatureField, signatureSignedAt, signatureSignedBy);
    }
    // Only the lookups can break out, so id here always holds signature_field, signature_signed_at
    // or signature_signed_by.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
