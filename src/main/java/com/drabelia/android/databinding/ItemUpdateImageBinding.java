/*
 * Keeps typed references to the item_update_image layout's views, under a LinearLayout root: the
 * error, field and job texts and the preview image. Both inflate overloads end in bind. bind finds
 * the four children in a fixed order and returns a complete holder or throws naming the first id
 * it could not find.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class ItemUpdateImageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cfErrorMessage;

  @NonNull
  public final TextView imgField;

  @NonNull
  public final TextView imgJob;

  /**
   * Only the ImageView reference is held; bind loads no image into it.
   */
  @NonNull
  public final ImageView imgPreview;

  private ItemUpdateImageBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cfErrorMessage, @NonNull TextView imgField, @NonNull TextView imgJob,
      @NonNull ImageView imgPreview) {
    this.rootView = rootView;
    this.cfErrorMessage = cfErrorMessage;
    this.imgField = imgField;
    this.imgJob = imgJob;
    this.imgPreview = imgPreview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemUpdateImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemUpdateImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters; addView below attaches the root when asked and
    // needs a non-null parent then.
    View root = inflater.inflate(R.layout.item_update_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemUpdateImageBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the exception.
    int id;
    // Order of checks: cf_error_message, img_field, img_job, img_preview; if only the preview is
    // missing, id ends at R.id.img_preview.
    missingId: {
      id = R.id.cf_error_message;
      TextView cfErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (cfErrorMessage == null) {
        break missingId;
      }

      id = R.id.img_field;
      TextView imgField = ViewBindings.findChildViewById(rootView, id);
      if (imgField == null) {
        break missingId;
      }

      id = R.id.img_job;
      TextView imgJob = ViewBindings.findChildViewById(rootView, id);
      if (imgJob == null) {
        break missingId;
      }

      id = R.id.img_preview;
      ImageView imgPreview = ViewBindings.findChildViewById(rootView, id);
      if (imgPreview == null) {
        break missingId;
      }

      // The root cast can still throw ClassCastException after all four lookups succeed, when the
      // root is not a LinearLayout.
      return new ItemUpdateImageBinding((LinearLayout) rootView, cfErrorMessage, imgField, imgJob,
          imgPreview);
    }
    // getResourceName converts the failed id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
