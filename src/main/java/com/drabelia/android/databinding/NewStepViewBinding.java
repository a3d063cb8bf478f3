/*
 * Binds the new_step_view layout, a LinearLayout root with seven required children: two nested
 * LinearLayouts, an image button, a check box, an image view and two text views. Inflation passes
 * the root to bind, which resolves the seven children in a fixed order. The binding is built only
 * after every child is found; the first missing one stops the search, and its resource name goes
 * into the thrown exception.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class NewStepViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Child found by the ID linearLayout. It is a separate view from rootView, because
   * findChildViewById searches only below the root.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final ImageButton newJobStepButton;

  @NonNull
  public final CheckBox newJobStepCheckbox;

  @NonNull
  public final ImageView newJobStepIsGeocoded;

  @NonNull
  public final TextView newJobStepLocation;

  @NonNull
  public final TextView newJobStepName;

  @NonNull
  public final LinearLayout newJobStepTextContainer;

  private NewStepViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout,
      @NonNull ImageButton newJobStepButton, @NonNull CheckBox newJobStepCheckbox,
      @NonNull ImageView newJobStepIsGeocoded, @NonNull TextView newJobStepLocation,
      @NonNull TextView newJobStepName, @NonNull LinearLayout newJobStepTextContainer) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.newJobStepButton = newJobStepButton;
    this.newJobStepCheckbox = newJobStepCheckbox;
    this.newJobStepIsGeocoded = newJobStepIsGeocoded;
    this.newJobStepLocation = newJobStepLocation;
    this.newJobStepName = newJobStepName;
    this.newJobStepTextContainer = newJobStepTextContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewStepViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewStepViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent with attach set to false gives the root the parent's layout
    // parameters. Whether it is added is decided by attachToParent.
    View root = inflater.inflate(R.layout.new_step_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NewStepViewBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.linearLayout;
      // Lookups run in the same order as the constructor parameters. That order decides which ID
      // is reported when several children are absent.
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.new_job_step_button;
      ImageButton newJobStepButton = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepButton == null) {
        break missingId;
      }

      id = R.id.new_job_step_checkbox;
      CheckBox newJobStepCheckbox = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepCheckbox == null) {
        break missingId;
      }

      id = R.id.new_job_step_is_geocoded;
      ImageView newJobStepIsGeocoded = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepIsGeocoded == null) {
        break missingId;
      }

      id = R.id.new_job_step_location;
      TextView newJobStepLocation = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepLocation == null) {
        break missingId;
      }

      id = R.id.new_job_step_name;
      TextView newJobStepName = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepName == null) {
        break missingId;
      }

      // This is the last check. If the text container is absent, the six views already found are
      // discarded and only its ID is reported.
      id = R.id.new_job_step_text_container;
      LinearLayout newJobStepTextContainer = ViewBindings.findChildViewById(rootView, id);
      if (newJobStepTextContainer == null) {
        break missingId;
      }

      // The root is cast without a check. A root that is not a LinearLayout fails with a
      // ClassCastException rather than the missing-view message.
      return new NewStepViewBinding((LinearLayout) rootView, linearLayout, newJobStepButton,
          newJobStepCheckbox, newJobStepIsGeocoded, newJobStepLocation, newJobStepName,
          newJobStepTextContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
