/*
 * Wraps the signature_layout layout in a typed holder of seven views: a toolbar, an EditText, an
 * ImageView, a TextView, a SignOnGlassView, a FixedAspectRatioFrameLayout and a plain View.
 * inflate delegates to bind, which looks up each required view by id in order. bind throws on the
 * first missing view, naming it, so the constructor receives only views that were found. The root
 * is cast to LinearLayout.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.FixedAspectRatioFrameLayout;
import com.drabelia.android.ui.component.SignOnGlassView;

public final class SignatureLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imageView1;

  @NonNull
  public final EditText nameEditor;

  @NonNull
  public final SignOnGlassView signOnGlassView;

  @NonNull
  public final FixedAspectRatioFrameLayout signatureFixedAspectRatio;

  @NonNull
  public final View signatureLine;

  @NonNull
  public final TextView textView1;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private: only bind builds instances, after all lookups succeed.
   */
  private SignatureLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView imageView1,
      @NonNull EditText nameEditor, @NonNull SignOnGlassView signOnGlassView,
      @NonNull FixedAspectRatioFrameLayout signatureFixedAspectRatio, @NonNull View signatureLine,
      @NonNull TextView textView1, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.imageView1 = imageView1;
    this.nameEditor = nameEditor;
    this.signOnGlassView = signOnGlassView;
    this.signatureFixedAspectRatio = signatureFixedAspectRatio;
    this.signatureLine = signatureLine;
    this.textView1 = textView1;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignatureLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignatureLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater; the explicit addView below does it, and it needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.signature_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignatureLayoutBinding bind(@NonNull View rootView) {
    // A failed lookup leaves its id in "id" and breaks out to the error below.
    int id;
    missingId: {
      id = R.id.imageView1;
      ImageView imageView1 = ViewBindings.findChildViewById(rootView, id);
      if (imageView1 == null) {
        break missingId;
      }

      id = R.id.nameEditor;
      EditText nameEditor = ViewBindings.findChildViewById(rootView, id);
      if (nameEditor == null) {
        break missingId;
      }

      id = R.id.signOnGlassView;
      // Custom view types are checked by the cast on assignment, so a different class under this
      // id throws ClassCastException rather than reaching the break.
      SignOnGlassView signOnGlassView = ViewBindings.findChildViewById(rootView, id);
      if (signOnGlassView == null) {
        break missingId;
      }

      id = R.id.signature_fixed_aspect_ratio;
      FixedAspectRatioFrameLayout signatureFixedAspectRatio = ViewBindings.findChildViewById(rootView, id);
      if (signatureFixedAspectRatio == null) {
        break missingId;
      }

      id = R.id.signature_line;
      // Declared as plain View, so any view class under signature_line is accepted.
      View signatureLine = ViewBindings.findChildViewById(rootView, id);
      if (signatureLine == null) {
        break missingId;
      }

      id = R.id.textView1;
      TextView textView1 = ViewBindings.findChildViewById(rootView, id);
      if (textView1 == null) {
        break missingId;
      }

      // Last lookup; getting past it means all seven views were found.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast needs the layout's top element to be a LinearLayout.
      return new SignatureLayoutBinding((LinearLayout) rootView, imageView1, nameEditor,
          signOnGlassView, signatureFixedAspectRatio, signatureLine, textView1, toolbar);
    }
    // id still holds the lookup that failed, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
