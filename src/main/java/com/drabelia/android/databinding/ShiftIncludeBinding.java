/*
 * Binds the shift controls layout: on and off buttons and containers, a NoDefaultSpinner, a status
 * container with an icon and text, and a toggle image. The root LinearLayout is exposed both by
 * getRoot and as jobListShiftContainer. The inflate overloads load the layout and call bind. bind
 * finds nine children in a fixed order and builds the holder only when every one exists, otherwise
 * throwing with the first missing id's resource name.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.NoDefaultSpinner;

public final class ShiftIncludeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is not a child: bind assigns the root itself here, so it is the same object getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout jobListShiftContainer;

  @NonNull
  public final Button jobListShiftOffButton;

  @NonNull
  public final LinearLayout jobListShiftOffContainer;

  /**
   * NoDefaultSpinner is a custom spinner type. If the view with this id is of another class, the
   * assignment in bind throws ClassCastException instead of the missing-view exception.
   */
  @NonNull
  public final NoDefaultSpinner jobListShiftOffSpinner;

  @NonNull
  public final Button jobListShiftOnButton;

  @NonNull
  public final LinearLayout jobListShiftOnContainer;

  @NonNull
  public final LinearLayout jobListShiftStatusContainer;

  @NonNull
  public final ImageView jobListShiftStatusIcon;

  @NonNull
  public final TextView jobListShiftStatusText;

  @NonNull
  public final ImageView jobListShiftToggleButton;

  private ShiftIncludeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout jobListShiftContainer, @NonNull Button jobListShiftOffButton,
      @NonNull LinearLayout jobListShiftOffContainer, @NonNull NoDefaultSpinner jobListShiftOffSpinner,
      @NonNull Button jobListShiftOnButton, @NonNull LinearLayout jobListShiftOnContainer,
      @NonNull LinearLayout jobListShiftStatusContainer, @NonNull ImageView jobListShiftStatusIcon,
      @NonNull TextView jobListShiftStatusText, @NonNull ImageView jobListShiftToggleButton) {
    this.rootView = rootView;
    this.jobListShiftContainer = jobListShiftContainer;
    this.jobListShiftOffButton = jobListShiftOffButton;
    this.jobListShiftOffContainer = jobListShiftOffContainer;
    this.jobListShiftOffSpinner = jobListShiftOffSpinner;
    this.jobListShiftOnButton = jobListShiftOnButton;
    this.jobListShiftOnContainer = jobListShiftOnContainer;
    this.jobListShiftStatusContainer = jobListShiftStatusContainer;
    this.jobListShiftStatusIcon = jobListShiftStatusIcon;
    this.jobListShiftStatusText = jobListShiftStatusText;
    this.jobListShiftToggleButton = jobListShiftToggleButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShiftIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the returned root has no container layout parameters until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShiftIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is never passed to the inflater. The flag triggers addView below, which needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.shift_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShiftIncludeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The root cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before any child is searched. The cast cannot break out of the block, since only null
      // lookups do.
      LinearLayout jobListShiftContainer = (LinearLayout) rootView;

      // From here each step sets id, searches the root's descendants and breaks on null. The
      // exception therefore reports the earliest missing view in this order: off button, off
      // container, off spinner, on button, on container, status container, icon, text, toggle.
      id = R.id.job_list_shift_off_button;
      Button jobListShiftOffButton = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftOffButton == null) {
        break missingId;
      }

      id = R.id.job_list_shift_off_container;
      LinearLayout jobListShiftOffContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftOffContainer == null) {
        break missingId;
      }

      id = R.id.job_list_shift_off_spinner;
      NoDefaultSpinner jobListShiftOffSpinner = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftOffSpinner == null) {
        break missingId;
      }

      id = R.id.job_list_shift_on_button;
      Button jobListShiftOnButton = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftOnButton == null) {
        break missingId;
      }

      id = R.id.job_list_shift_on_container;
      LinearLayout jobListShiftOnContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftOnContainer == null) {
        break missingId;
      }

      id = R.id.job_list_shift_status_container;
      LinearLayout jobListShiftStatusContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftStatusContainer == null) {
        break missingId;
      }

      id = R.id.job_list_shift_status_icon;
      ImageView jobListShiftStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftStatusIcon == null) {
        break missingId;
      }

      id = R.id.job_list_shift_status_text;
      TextView jobListShiftStatusText = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftStatusText == null) {
        break missingId;
      }

      id = R.id.job_list_shift_toggle_button;
      ImageView jobListShiftToggleButton = ViewBindings.findChildViewById(rootView, id);
      if (jobListShiftToggleButton == null) {
        break missingId;
      }

      // This line is reached only when all nine lookups found their views. rootView and
      // jobListShiftContainer receive the same LinearLayout.
      return new ShiftIncludeBinding((LinearLayout) rootView, jobListShiftContainer,
          jobListShiftOffButton, jobListShiftOffContainer, jobListShiftOffSpinner,
          jobListShiftOnButton, jobListShiftOnContainer, jobListShiftStatusContainer,
          jobListShiftStatusIcon, jobListShiftStatusText, jobListShiftToggleButton);
    }
    // This point is reached only through a break, so id is always set here. getResourceName gives
    // the package-qualified name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
