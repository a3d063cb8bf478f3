/*
 * Binds the signature_field_view layout by inflating it directly into a caller-supplied container
 * and then treating that container as the binding's root. The only bound child is the
 * SignOnGlassView under signature_field, found by bind.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.SignOnGlassView;

public final class SignatureFieldViewBinding implements ViewBinding {
  /**
   * Typed as plain View because it is whichever container the caller passed in, not a view created
   * from the layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final SignOnGlassView signatureField;

  private SignatureFieldViewBinding(@NonNull View rootView,
      @NonNull SignOnGlassView signatureField) {
    this.rootView = rootView;
    this.signatureField = signatureField;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureFieldViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // parent is mandatory: the layout's views are added into it and it becomes the root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null root attaches the inflated content to parent.
    inflater.inflate(R.layout.signature_field_view, parent);
    // Binds against parent, so getRoot returns the caller's container.
    return bind(parent);
  }

  @NonNull
  public static SignatureFieldViewBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    missingId: {
      id = R.id.signature_field;
      SignOnGlassView signatureField = ViewBindings.findChildViewById(rootView, id);
      if (signatureField == null) {
        break missingId;
      }

      return new SignatureFieldViewBinding(rootView, signatureField);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
