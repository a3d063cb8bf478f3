/*
 * Binds the photo_layout resource, a RelativeLayout root holding a text view and an image view, to
 * typed fields. Both inflate overloads end in bind, which needs both children to be present. It
 * checks the text view before the image view and throws with the resource name of the first one
 * absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class PhotoLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView photoTextNoImage;

  @NonNull
  public final ImageView photoView;

  /**
   * Private, so instances come only from bind, which passes only non-null arguments.
   */
  private PhotoLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView photoTextNoImage, @NonNull ImageView photoView) {
    this.rootView = rootView;
    this.photoTextNoImage = photoTextNoImage;
    this.photoView = photoView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters. Attaching, if
    // requested, happens next through addView.
    View root = inflater.inflate(R.layout.photo_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoLayoutBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.photo_text_no_image;
      TextView photoTextNoImage = ViewBindings.findChildViewById(rootView, id);
      if (photoTextNoImage == null) {
        break missingId;
      }

      id = R.id.photo_view;
      ImageView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      return new PhotoLayoutBinding((RelativeLayout) rootView, photoTextNoImage, photoView);
    }
    // A root that has photo_view but lacks photo_text_no_image reports photo_text_no_image, since
    // that check comes first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
