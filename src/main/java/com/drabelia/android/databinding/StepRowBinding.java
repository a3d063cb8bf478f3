/*
 * Gives typed access to the eight child views of the step_row layout, whose root is a FrameLayout.
 * Both inflate overloads build the view tree and pass its root to bind, which can also be called
 * alone on a root inflated elsewhere. bind searches the tree for each child by id in field order
 * and throws a NullPointerException naming the first missing id. Only when all eight are found
 * does it call the private constructor, so no field of a returned binding is null. The root itself
 * is reachable only through getRoot.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class StepRowBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A CardView found by id beneath the FrameLayout root, not the root itself.
   */
  @NonNull
  public final CardView stepBackground;

  @NonNull
  public final LinearLayout stepDetails;

  @NonNull
  public final TextView stepRowHazardStatus;

  @NonNull
  public final ImageView stepRowImage;

  @NonNull
  public final ImageButton stepRowMapButton;

  @NonNull
  public final TextView stepRowStatus;

  @NonNull
  public final TextView stepRowStepAddress;

  @NonNull
  public final TextView stepRowStepName;

  private StepRowBinding(@NonNull FrameLayout rootView, @NonNull CardView stepBackground,
      @NonNull LinearLayout stepDetails, @NonNull TextView stepRowHazardStatus,
      @NonNull ImageView stepRowImage, @NonNull ImageButton stepRowMapButton,
      @NonNull TextView stepRowStatus, @NonNull TextView stepRowStepAddress,
      @NonNull TextView stepRowStepName) {
    this.rootView = rootView;
    this.stepBackground = stepBackground;
    this.stepDetails = stepDetails;
    this.stepRowHazardStatus = stepRowHazardStatus;
    this.stepRowImage = stepRowImage;
    this.stepRowMapButton = stepRowMapButton;
    this.stepRowStatus = stepRowStatus;
    this.stepRowStepAddress = stepRowStepAddress;
    this.stepRowStepName = stepRowStepName;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StepRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no container, so the root receives no parent layout parameters and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StepRowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater is always told not to attach, so it returns the step_row root rather than
    // parent; parent, when given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.step_row, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StepRowBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before every lookup. A null result breaks out of the labeled block, leaving
    // id set to the view that could not be found for the message below.
    missingId: {
      id = R.id.step_background;
      CardView stepBackground = ViewBindings.findChildViewById(rootView, id);
      if (stepBackground == null) {
        break missingId;
      }

      id = R.id.step_details;
      LinearLayout stepDetails = ViewBindings.findChildViewById(rootView, id);
      if (stepDetails == null) {
        break missingId;
      }

      id = R.id.step_row_hazard_status;
      TextView stepRowHazardStatus = ViewBindings.findChildViewById(rootView, id);
      if (stepRowHazardStatus == null) {
        break missingId;
      }

      id = R.id.step_row_image;
      ImageView stepRowImage = ViewBindings.findChildViewById(rootView, id);
      if (stepRowImage == null) {
        break missingId;
      }

      id = R.id.step_row_map_button;
      ImageButton stepRowMapButton = ViewBindings.findChildViewById(rootView, id);
      if (stepRowMapButton == null) {
        break missingId;
      }

      id = R.id.step_row_status;
      TextView stepRowStatus = ViewBindings.findChildViewById(rootView, id);
      if (stepRowStatus == null) {
        break missingId;
      }

      id = R.id.step_row_step_address;
      TextView stepRowStepAddress = ViewBindings.findChildViewById(rootView, id);
      if (stepRowStepAddress == null) {
        break missingId;
      }

      id = R.id.step_row_step_name;
      TextView stepRowStepName = ViewBindings.findChildViewById(rootView, id);
      if (stepRowStepName == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if bind is handed a view that is not a
      // FrameLayout, even when every child was found.
      return new StepRowBinding((FrameLayout) rootView, stepBackground, stepDetails,
          stepRowHazardStatus, stepRowImage, stepRowMapButton, stepRowStatus, stepRowStepAddress,
          stepRowStepName);
    }
    // Reached only through a break; the numeric id is turned into its resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
