/*
 * Wraps an inflated job_details_header layout and holds typed references to its nineteen views:
 * the root row, the accept, decline and paused controls, the duration, time and job labels, the
 * options image and the time flow box. Both inflate overloads build the view tree and pass it to
 * bind, which looks up every required id in a fixed order and only then calls the private
 * constructor. A failed lookup throws instead of returning a partial binding. Once built, the
 * object only hands out the views it found; it holds no other state and does no further lookups.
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
import com.wefika.flowlayout.FlowLayout;

public final class JobDetailsHeaderBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; it is the same object as jobDetailsOuter, because
   * bind casts the one root view for both.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button jobDetailsAcceptButton;

  @NonNull
  public final LinearLayout jobDetailsAcceptDecline;

  @NonNull
  public final Button jobDetailsDeclineButton;

  @NonNull
  public final TextView jobDetailsDuration;

  @NonNull
  public final TextView jobDetailsDurationType;

  @NonNull
  public final TextView jobDetailsJobId;

  @NonNull
  public final TextView jobDetailsJobType;

  @NonNull
  public final TextView jobDetailsLabelOne;

  @NonNull
  public final TextView jobDetailsLabelThree;

  @NonNull
  public final TextView jobDetailsLabelTwo;

  @NonNull
  public final ImageView jobDetailsOptionsButton;

  /**
   * Not looked up by id: bind takes the root itself, so this field and getRoot always return the
   * same LinearLayout.
   */
  @NonNull
  public final LinearLayout jobDetailsOuter;

  @NonNull
  public final Button jobDetailsPausedButton;

  @NonNull
  public final LinearLayout jobDetailsPausedContainer;

  @NonNull
  public final TextView jobDetailsPausedStatus;

  @NonNull
  public final FlowLayout jobDetailsTimeBox;

  @NonNull
  public final TextView jobDetailsTimeType;

  @NonNull
  public final TextView jobStartTimeTextView;

  /**
   * Private, so the only path to an instance is bind, which passes a view for every parameter only
   * after each lookup has succeeded.
   */
  private JobDetailsHeaderBinding(@NonNull LinearLayout rootView, @NonNull Button jobDetailsAcceptButton,
      @NonNull LinearLayout jobDetailsAcceptDecline, @NonNull Button jobDetailsDeclineButton,
      @NonNull TextView jobDetailsDuration, @NonNull TextView jobDetailsDurationType,
      @NonNull TextView jobDetailsJobId, @NonNull TextView jobDetailsJobType,
      @NonNull TextView jobDetailsLabelOne, @NonNull TextView jobDetailsLabelThree,
      @NonNull TextView jobDetailsLabelTwo, @NonNull ImageView jobDetailsOptionsButton,
      @NonNull LinearLayout jobDetailsOuter, @NonNull Button jobDetailsPausedButton,
      @NonNull LinearLayout jobDetailsPausedContainer, @NonNull TextView jobDetailsPausedStatus,
      @NonNull FlowLayout jobDetailsTimeBox, @NonNull TextView jobDetailsTimeType,
      @NonNull TextView jobStartTimeTextView) {
    this.rootView = rootView;
    this.jobDetailsAcceptButton = jobDetailsAcceptButton;
    this.jobDetailsAcceptDecline = jobDetailsAcceptDecline;
    this.jobDetailsDeclineButton = jobDetailsDeclineButton;
    this.jobDetailsDuration = jobDetailsDuration;
    this.jobDetailsDurationType = jobDetailsDurationType;
    this.jobDetailsJobId = jobDetailsJobId;
    this.jobDetailsJobType = jobDetailsJobType;
    this.jobDetailsLabelOne = jobDetailsLabelOne;
    this.jobDetailsLabelThree = jobDetailsLabelThree;
    this.jobDetailsLabelTwo = jobDetailsLabelTwo;
    this.jobDetailsOptionsButton = jobDetailsOptionsButton;
    this.jobDetailsOuter = jobDetailsOuter;
    this.jobDetailsPausedButton = jobDetailsPausedButton;
    this.jobDetailsPausedContainer = jobDetailsPausedContainer;
    this.jobDetailsPausedStatus = jobDetailsPausedStatus;
    this.jobDetailsTimeBox = jobDetailsTimeBox;
    this.jobDetailsTimeType = jobDetailsTimeType;
    this.jobStartTimeTextView = jobStartTimeTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.job_details_header, parent, false);
    // When attachToParent is true the parent must not be null, or addView is called on null and
    // throws; with false a null parent is accepted.
    if (attachToParent) {
      parent.addView(root);
    }
    // The view is added to the parent before binding, so if bind then throws for a missing id the
    // half-built view stays attached to the parent.
    return bind(root);
  }

  @NonNull
  public static JobDetailsHeaderBinding bind(@NonNull View rootView) {
    // Updated before every lookup so that, on a break, it still holds the id that failed.
    int id;
    // Any failed lookup breaks out of this block, skipping the return and falling through to the
    // throw; a successful run leaves only by the return.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss. For example, if
      // job_details_duration is absent, the four earlier lookups succeed, id is left at
      // R.id.job_details_duration, and the exception names that one.
      id = R.id.job_details_accept_button;
      // The result is assigned to a Button, so a view with this id but another class throws
      // ClassCastException here rather than reaching the missing-id path.
      Button jobDetailsAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsAcceptButton == null) {
        break missingId;
      }

      id = R.id.job_details_accept_decline;
      LinearLayout jobDetailsAcceptDecline = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsAcceptDecline == null) {
        break missingId;
      }

      id = R.id.job_details_decline_button;
      Button jobDetailsDeclineButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsDeclineButton == null) {
        break missingId;
      }

      id = R.id.job_details_duration;
      TextView jobDetailsDuration = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsDuration == null) {
        break missingId;
      }

      id = R.id.job_details_duration_type;
      TextView jobDetailsDurationType = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsDurationType == null) {
        break missingId;
      }

      id = R.id.job_details_job_id;
      TextView jobDetailsJobId = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobId == null) {
        break missingId;
      }

      id = R.id.job_details_job_type;
      TextView jobDetailsJobType = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsJobType == null) {
        break missingId;
      }

      id = R.id.job_details_label_one;
      TextView jobDetailsLabelOne = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsLabelOne == null) {
        break missingId;
      }

      id = R.id.job_details_label_three;
      TextView jobDetailsLabelThree = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsLabelThree == null) {
        break missingId;
      }

      id = R.id.job_details_label_two;
      TextView jobDetailsLabelTwo = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsLabelTwo == null) {
        break missingId;
      }

      id = R.id.job_details_options_button;
      ImageView jobDetailsOptionsButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsOptionsButton == null) {
        break missingId;
      }

      // No lookup is needed because this id names the root, so it cannot be missing; the cast
      // fails only if the root is not a LinearLayout.
      LinearLayout jobDetailsOuter = (LinearLayout) rootView;

      id = R.id.job_details_paused_button;
      Button jobDetailsPausedButton = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsPausedButton == null) {
        break missingId;
      }

      id = R.id.job_details_paused_container;
      LinearLayout jobDetailsPausedContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsPausedContainer == null) {
        break missingId;
      }

      id = R.id.job_details_paused_status;
      TextView jobDetailsPausedStatus = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsPausedStatus == null) {
        break missingId;
      }

      id = R.id.job_details_time_box;
      FlowLayout jobDetailsTimeBox = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsTimeBox == null) {
        break missingId;
      }

      id = R.id.job_details_time_type;
      TextView jobDetailsTimeType = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsTimeType == null) {
        break missingId;
      }

      id = R.id.job_start_time_text_view;
      TextView jobStartTimeTextView = ViewBindings.findChildViewById(rootView, id);
      if (jobStartTimeTextView == null) {
        break missingId;
      }

      // Reached only when all eighteen lookups returned non-null views, which keeps the NonNull
      // promise on every field.
      return new JobDetailsHeaderBinding((LinearLayout) rootView, jobDetailsAcceptButton,
          jobDetailsAcceptDecline, jobDetailsDeclineButton, jobDetailsDuration,
          jobDetailsDurationType, jobDetailsJobId, jobDetailsJobType, jobDetailsLabelOne,
          jobDetailsLabelThree, jobDetailsLabelTwo, jobDetailsOptionsButton, jobDetailsOuter,
          jobDetailsPausedButton, jobDetailsPausedContainer, jobDetailsPausedStatus,
          jobDetailsTimeBox, jobDetailsTimeType, jobStartTimeTextView);
    }
    // getResourceName yields the package:type/entry form, for example
    // com.drabelia.android:id/job_details_job_id.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so callers cannot tell this apart from other null failures
    // except by the message text.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
