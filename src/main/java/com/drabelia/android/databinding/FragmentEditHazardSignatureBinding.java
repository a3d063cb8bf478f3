/*
 * Binds the fragment_edit_hazard_signature layout, where one child is an embedded layout with its
 * own binding class, SignatureFieldViewBinding. bind checks six plain views in order, then finds
 * the signature_view root and hands it to SignatureFieldViewBinding.bind. Only that nested
 * binding, not the raw view, is stored. A missing outer view ends in a NullPointerException that
 * names its id. Any failure inside the nested bind comes out of this bind as well.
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

public final class FragmentEditHazardSignatureBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button hsSignatureEditorCancelButton;

  @NonNull
  public final Button hsSignatureEditorClearButton;

  /**
   * The only ImageButton among the four editor controls. The other three are Buttons.
   */
  @NonNull
  public final ImageButton hsSignatureEditorDeleteButton;

  @NonNull
  public final Button hsSignatureEditorDoneButton;

  @NonNull
  public final TextView signatureDescription;

  @NonNull
  public final EditText signatureSignedBy;

  /**
   * Holds the nested binding rather than a View, so callers reach the embedded signature widgets
   * through this object's fields.
   */
  @NonNull
  public final SignatureFieldViewBinding signatureView;

  /**
   * Private, so bind is the only creator. Three parameters are Buttons, and bind must pass cancel,
   * clear and done in this order to keep each one on its matching field.
   */
  private FragmentEditHazardSignatureBinding(@NonNull LinearLayout rootView,
      @NonNull Button hsSignatureEditorCancelButton, @NonNull Button hsSignatureEditorClearButton,
      @NonNull ImageButton hsSignatureEditorDeleteButton,
      @NonNull Button hsSignatureEditorDoneButton, @NonNull TextView signatureDescription,
      @NonNull EditText signatureSignedBy, @NonNull SignatureFieldViewBinding signatureView) {
    this.rootView = rootView;
    this.hsSignatureEditorCancelButton = hsSignatureEditorCancelButton;
    this.hsSignatureEditorClearButton = hsSignatureEditorClearButton;
    this.hsSignatureEditorDeleteButton = hsSignatureEditorDeleteButton;
    this.hsSignatureEditorDoneButton = hsSignatureEditorDoneButton;
    this.signatureDescription = signatureDescription;
    this.signatureSignedBy = signatureSignedBy;
    this.signatureView = signatureView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEditHazardSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates detached and adds the root afterwards. A true attachToParent with a null
   * parent fails at addView.
   */
  @NonNull
  public static FragmentEditHazardSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_edit_hazard_signature, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Requires a LinearLayout root holding all seven ids. The nested signature layout is checked
   * only after the six plain lookups succeed.
   */
  @NonNull
  public static FragmentEditHazardSignatureBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first view that is missing.
    int id;
    missingId: {
      id = R.id.hs_signature_editor_cancel_button;
      Button hsSignatureEditorCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (hsSignatureEditorCancelButton == null) {
        break missingId;
      }

      id = R.id.hs_signature_editor_clear_button;
      Button hsSignatureEditorClearButton = ViewBindings.findChildViewById(rootView, id);
      if (hsSignatureEditorClearButton == null) {
        break missingId;
      }

      id = R.id.hs_signature_editor_delete_button;
      ImageButton hsSignatureEditorDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (hsSignatureEditorDeleteButton == null) {
        break missingId;
      }

      id = R.id.hs_signature_editor_done_button;
      Button hsSignatureEditorDoneButton = ViewBindings.findChildViewById(rootView, id);
      if (hsSignatureEditorDoneButton == null) {
        break missingId;
      }

      id = R.id.signature_description;
      TextView signatureDescription = ViewBindings.findChildViewById(rootView, id);
      if (signatureDescription == null) {
        break missingId;
      }

      id = R.id.signature_signed_by;
      EditText signatureSignedBy = ViewBindings.findChildViewById(rootView, id);
      if (signatureSignedBy == null) {
        break missingId;
      }

      id = R.id.signature_view;
      // Looked up as a plain View because only its presence is checked here. Its own children are
      // resolved by the nested bind that follows.
      View signatureView = ViewBindings.findChildViewById(rootView, id);
      if (signatureView == null) {
        break missingId;
      }
      // Runs after the null check, so it never receives null. If the nested layout lacks one of
      // its own views, the exception thrown there escapes this method, not the missingId path.
      SignatureFieldViewBinding binding_signatureView = SignatureFieldViewBinding.bind(signatureView);

      // The nested binding takes the place of the raw view as the last constructor argument.
      return new FragmentEditHazardSignatureBinding((LinearLayout) rootView,
          hsSignatureEditorCancelButton, hsSignatureEditorClearButton, hsSignatureEditorDeleteButton,
          hsSignatureEditorDoneButton, signatureDescription, signatureSignedBy,
          binding_signatureView);
    }
    // Reached only when one of the seven outer lookups was null. id names that view, for example
    // R.id.signature_view when the embedded layout is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
