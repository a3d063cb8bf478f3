/*
 * Binds the job_list_upgrade_required_include layout: a LinearLayout root, also exposed as
 * jobListUpgradeRequired, with a Button and two TextViews for the message and title. The inflate
 * overloads produce the tree and bind fills the fields. bind checks the three children in button,
 * message, title order and throws a NullPointerException naming the first missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobListUpgradeRequiredIncludeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, since bind passes the one cast root for both.
   */
  @NonNull
  public final LinearLayout jobListUpgradeRequired;

  @NonNull
  public final Button jobListUpgradeRequiredButton;

  @NonNull
  public final TextView jobListUpgradeRequiredMessage;

  @NonNull
  public final TextView jobListUpgradeRequiredTitle;

  private JobListUpgradeRequiredIncludeBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout jobListUpgradeRequired, @NonNull Button jobListUpgradeRequiredButton,
      @NonNull TextView jobListUpgradeRequiredMessage,
      @NonNull TextView jobListUpgradeRequiredTitle) {
    this.rootView = rootView;
    this.jobListUpgradeRequired = jobListUpgradeRequired;
    this.jobListUpgradeRequiredButton = jobListUpgradeRequiredButton;
    this.jobListUpgradeRequiredMessage = jobListUpgradeRequiredMessage;
    this.jobListUpgradeRequiredTitle = jobListUpgradeRequiredTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobListUpgradeRequiredIncludeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListUpgradeRequiredIncludeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return this layout's root rather than the parent. bind
    // needs that root because it casts it to LinearLayout.
    View root = inflater.inflate(R.layout.job_list_upgrade_required_include, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobListUpgradeRequiredIncludeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Cast rather than looked up, because the root is not among its own descendants. It must be
      // a LinearLayout, or this throws ClassCastException before any id is checked.
      LinearLayout jobListUpgradeRequired = (LinearLayout) rootView;

      // With the button and title both absent, the first break here leaves id at
      // job_list_upgrade_required_button, so only that name appears in the message.
      id = R.id.job_list_upgrade_required_button;
      Button jobListUpgradeRequiredButton = ViewBindings.findChildViewById(rootView, id);
      if (jobListUpgradeRequiredButton == null) {
        break missingId;
      }

      id = R.id.job_list_upgrade_required_message;
      TextView jobListUpgradeRequiredMessage = ViewBindings.findChildViewById(rootView, id);
      if (jobListUpgradeRequiredMessage == null) {
        break missingId;
      }

      id = R.id.job_list_upgrade_required_title;
      TextView jobListUpgradeRequiredTitle = ViewBindings.findChildViewById(rootView, id);
      if (jobListUpgradeRequiredTitle == null) {
        break missingId;
      }

      return new JobListUpgradeRequiredIncludeBinding((LinearLayout) rootView, jobListUpgradeRequired,
          jobListUpgradeRequiredButton, jobListUpgradeRequiredMessage, jobListUpgradeRequiredTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
