/*
 * Binds the single_custom_field_layout layout: a CardView root holding an image, title, content
 * and more-indicator labels, and an inner LinearLayout container. inflate builds the tree, and
 * bind resolves five descendants by ID in a fixed order. It then takes the frame from the root
 * itself, so jobDetailsSingleCustomFieldFrame and rootView are the same CardView. Any missing
 * descendant aborts with a NullPointerException naming its ID; otherwise every field is non-null.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class SingleCustomFieldLayoutBinding implements ViewBinding {
  /**
   * Typed CardView so getRoot returns the card without a cast by the caller.
   */
  @NonNull
  private final CardView rootView;

  /**
   * The first five public fields are descendants of the card, found under their own IDs.
   */
  @NonNull
  public final ImageView jobDetailsCfImage;

  @NonNull
  public final TextView jobDetailsFirstCfContent;

  @NonNull
  public final TextView jobDetailsFirstCfMoreIndicator;

  @NonNull
  public final TextView jobDetailsFirstCfTitle;

  @NonNull
  public final LinearLayout jobDetailsSingleCustomFieldContainer;

  /**
   * Not looked up: bind assigns it from the root, so it aliases rootView.
   */
  @NonNull
  public final CardView jobDetailsSingleCustomFieldFrame;

  private SingleCustomFieldLayoutBinding(@NonNull CardView rootView,
      @NonNull ImageView jobDetailsCfImage, @NonNull TextView jobDetailsFirstCfContent,
      @NonNull TextView jobDetailsFirstCfMoreIndicator, @NonNull TextView jobDetailsFirstCfTitle,
      @NonNull LinearLayout jobDetailsSingleCustomFieldContainer,
      @NonNull CardView jobDetailsSingleCustomFieldFrame) {
    this.rootView = rootView;
    this.jobDetailsCfImage = jobDetailsCfImage;
    this.jobDetailsFirstCfContent = jobDetailsFirstCfContent;
    this.jobDetailsFirstCfMoreIndicator = jobDetailsFirstCfMoreIndicator;
    this.jobDetailsFirstCfTitle = jobDetailsFirstCfTitle;
    this.jobDetailsSingleCustomFieldContainer = jobDetailsSingleCustomFieldContainer;
    this.jobDetailsSingleCustomFieldFrame = jobDetailsSingleCustomFieldFrame;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static SingleCustomFieldLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleCustomFieldLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is passed as false so the new CardView root is returned. When attachToParent is true,
    // the caller must give a non-null parent for addView.
    View root = inflater.inflate(R.layout.single_custom_field_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleCustomFieldLayoutBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its ID left in id.
    int id;
    // The order of checks decides which ID the error names. For example, if both the image and the
    // title are missing, job_details_cf_image is reported.
    missingId: {
      id = R.id.job_details_cf_image;
      ImageView jobDetailsCfImage = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsCfImage == null) {
        break missingId;
      }

      id = R.id.job_details_first_cf_content;
      TextView jobDetailsFirstCfContent = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsFirstCfContent == null) {
        break missingId;
      }

      id = R.id.job_details_first_cf_more_indicator;
      TextView jobDetailsFirstCfMoreIndicator = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsFirstCfMoreIndicator == null) {
        break missingId;
      }

      id = R.id.job_details_first_cf_title;
      TextView jobDetailsFirstCfTitle = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsFirstCfTitle == null) {
        break missingId;
      }

      id = R.id.job_details_single_custom_field_container;
      // The container is looked up beneath the card, so it is a distinct view from the root.
      LinearLayout jobDetailsSingleCustomFieldContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsSingleCustomFieldContainer == null) {
        break missingId;
      }

      // The root plays the frame role, so it is cast rather than searched for; findChildViewById
      // would never return rootView itself. A root that is not a CardView throws
      // ClassCastException.
      CardView jobDetailsSingleCustomFieldFrame = (CardView) rootView;

      // A second cast of the same root; if the first cast succeeded, this one does too.
      return new SingleCustomFieldLayoutBinding((CardView) rootView, jobDetailsCfImage,
          jobDetailsFirstCfContent, jobDetailsFirstCfMoreIndicator, jobDetailsFirstCfTitle,
          jobDetailsSingleCustomFieldContainer, jobDetailsSingleCustomFieldFrame);
    }
    // Converts the ID to a name like "com.drabelia.android:id/job_details_cf_image" for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
