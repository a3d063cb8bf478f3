/*
 * Binds the job_list_job_row layout, a CardView root with twenty descendants found by id, to
 * public final fields, so callers reach every control of a job row without their own lookups. The
 * inflate overloads create the view tree and hand it to bind. bind walks the ids in a fixed order
 * and returns a fully populated binding only when every lookup succeeds. Otherwise it throws a
 * NullPointerException naming the first missing id. The root CardView is also exposed as
 * jobRowCard, so both fields refer to one object.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.JobPieChart;
import com.drabelia.android.ui.component.UnpressableLinearLayout;

public final class JobListJobRowBinding implements ViewBinding {
  /**
   * Returned by getRoot. It is the same object as jobRowCard, since bind passes the cast root for
   * both.
   */
  @NonNull
  private final CardView rootView;

  /**
   * Typed as UnpressableLinearLayout, like three other containers here, so a plain LinearLayout
   * under this id fails the cast in bind.
   */
  @NonNull
  public final UnpressableLinearLayout jobCanceledContainer;

  @NonNull
  public final LinearLayout jobListTimesContainer;

  /**
   * Typed as JobPieChart, so the view under job_progress_pie must be that class or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final JobPieChart jobProgressPie;

  @NonNull
  public final Button jobRowAcceptButton;

  @NonNull
  public final UnpressableLinearLayout jobRowAcceptDeclineContainer;

  @NonNull
  public final UnpressableLinearLayout jobRowButtonsContainer;

  @NonNull
  public final TextView jobRowCanceledText;

  @NonNull
  public final CardView jobRowCard;

  @NonNull
  public final TextView jobRowDeadline;

  @NonNull
  public final Button jobRowDeclineButton;

  @NonNull
  public final TextView jobRowDependencyText;

  @NonNull
  public final TextView jobRowJobType;

  @NonNull
  public final TextView jobRowLabel1;

  @NonNull
  public final TextView jobRowLabel2;

  @NonNull
  public final TextView jobRowLabel3;

  @NonNull
  public final LinearLayout jobRowMainLayout;

  @NonNull
  public final TextView jobRowPausedStatus;

  @NonNull
  public final TextView jobRowPlannedDuration;

  @NonNull
  public final TextView jobRowStartTime;

  @NonNull
  public final Button jobRowUnpauseButton;

  @NonNull
  public final UnpressableLinearLayout jobRowUnpauseContainer;

  /**
   * The constructor is private, so instances come only from bind, which supplies every view
   * already checked non-null.
   */
  private JobListJobRowBinding(@NonNull CardView rootView,
      @NonNull UnpressableLinearLayout jobCanceledContainer,
      @NonNull LinearLayout jobListTimesContainer, @NonNull JobPieChart jobProgressPie,
      @NonNull Button jobRowAcceptButton,
      @NonNull UnpressableLinearLayout jobRowAcceptDeclineContainer,
      @NonNull UnpressableLinearLayout jobRowButtonsContainer,
      @NonNull TextView jobRowCanceledText, @NonNull CardView jobRowCard,
      @NonNull TextView jobRowDeadline, @NonNull Button jobRowDeclineButton,
      @NonNull TextView jobRowDependencyText, @NonNull TextView jobRowJobType,
      @NonNull TextView jobRowLabel1, @NonNull TextView jobRowLabel2,
      @NonNull TextView jobRowLabel3, @NonNull LinearLayout jobRowMainLayout,
      @NonNull TextView jobRowPausedStatus, @NonNull TextView jobRowPlannedDuration,
      @NonNull TextView jobRowStartTime, @NonNull Button jobRowUnpauseButton,
      @NonNull UnpressableLinearLayout jobRowUnpauseContainer) {
    this.rootView = rootView;
    this.jobCanceledContainer = jobCanceledContainer;
    this.jobListTimesContainer = jobListTimesContainer;
    this.jobProgressPie = jobProgressPie;
    this.jobRowAcceptButton = jobRowAcceptButton;
    this.jobRowAcceptDeclineContainer = jobRowAcceptDeclineContainer;
    this.jobRowButtonsContainer = jobRowButtonsContainer;
    this.jobRowCanceledText = jobRowCanceledText;
    this.jobRowCard = jobRowCard;
    this.jobRowDeadline = jobRowDeadline;
    this.jobRowDeclineButton = jobRowDeclineButton;
    this.jobRowDependencyText = jobRowDependencyText;
    this.jobRowJobType = jobRowJobType;
    this.jobRowLabel1 = jobRowLabel1;
    this.jobRowLabel2 = jobRowLabel2;
    this.jobRowLabel3 = jobRowLabel3;
    this.jobRowMainLayout = jobRowMainLayout;
    this.jobRowPausedStatus = jobRowPausedStatus;
    this.jobRowPlannedDuration = jobRowPlannedDuration;
    this.jobRowStartTime = jobRowStartTime;
    this.jobRowUnpauseButton = jobRowUnpauseButton;
    this.jobRowUnpauseContainer = jobRowUnpauseContainer;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attachment.
   */
  @NonNull
  public static JobListJobRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListJobRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the row itself rather than the parent, while
    // the parent still supplies layout params. When attachToParent is true the row is added by
    // hand, which throws NullPointerException if parent is null.
    View root = inflater.inflate(R.layout.job_list_job_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a tree that is already inflated and creates no views of its own.
   */
  @NonNull
  public static JobListJobRowBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    // The label lets each failed lookup jump past the constructor call straight to the error path,
    // with id still holding the id that failed.
    missingId: {
      id = R.id.job_canceled_container;
      // findChildViewById is generic, so the type comes from this assignment. A view found under
      // the id but of another class throws ClassCastException here, not the missing-view
      // exception.
      UnpressableLinearLayout jobCanceledContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobCanceledContainer == null) {
        break missingId;
      }

      id = R.id.job_list_times_container;
      LinearLayout jobListTimesContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobListTimesContainer == null) {
        break missingId;
      }

      id = R.id.job_progress_pie;
      JobPieChart jobProgressPie = ViewBindings.findChildViewById(rootView, id);
      if (jobProgressPie == null) {
        break missingId;
      }

      id = R.id.job_row_accept_button;
      Button jobRowAcceptButton = ViewBindings.findChildViewById(rootView, id);
      if (jobRowAcceptButton == null) {
        break missingId;
      }

      id = R.id.job_row_accept_decline_container;
      UnpressableLinearLayout jobRowAcceptDeclineContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobRowAcceptDeclineContainer == null) {
        break missingId;
      }

      id = R.id.job_row_buttons_container;
      UnpressableLinearLayout jobRowButtonsContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobRowButtonsContainer == null) {
        break missingId;
      }

      id = R.id.job_row_canceled_text;
      TextView jobRowCanceledText = ViewBindings.findChildViewById(rootView, id);
      if (jobRowCanceledText == null) {
        break missingId;
      }

      // The card is the root itself, so it is cast instead of looked up. findChildViewById
      // searches only the root's descendants and would never match the root. Its position follows
      // the same alphabetical order as the fields.
      CardView jobRowCard = (CardView) rootView;

      // Lookups stop at the first miss, so the order decides which id is reported. With
      // job_row_deadline and job_row_start_time both absent, the message names job_row_deadline
      // only.
      id = R.id.job_row_deadline;
      TextView jobRowDeadline = ViewBindings.findChildViewById(rootView, id);
      if (jobRowDeadline == null) {
        break missingId;
      }

      id = R.id.job_row_decline_button;
      Button jobRowDeclineButton = ViewBindings.findChildViewById(rootView, id);
      if (jobRowDeclineButton == null) {
        break missingId;
      }

      id = R.id.job_row_dependency_text;
      TextView jobRowDependencyText = ViewBindings.findChildViewById(rootView, id);
      if (jobRowDependencyText == null) {
        break missingId;
      }

      id = R.id.job_row_job_type;
      TextView jobRowJobType = ViewBindings.findChildViewById(rootView, id);
      if (jobRowJobType == null) {
        break missingId;
      }

      id = R.id.job_row_label_1;
      TextView jobRowLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (jobRowLabel1 == null) {
        break missingId;
      }

      id = R.id.job_row_label_2;
      TextView jobRowLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (jobRowLabel2 == null) {
        break missingId;
      }

      id = R.id.job_row_label_3;
      TextView jobRowLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (jobRowLabel3 == null) {
        break missingId;
      }

      id = R.id.job_row_main_layout;
      LinearLayout jobRowMainLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobRowMainLayout == null) {
        break missingId;
      }

      id = R.id.job_row_paused_status;
      TextView jobRowPausedStatus = ViewBindings.findChildViewById(rootView, id);
      if (jobRowPausedStatus == null) {
        break missingId;
      }

      id = R.id.job_row_planned_duration;
      TextView jobRowPlannedDuration = ViewBindings.findChildViewById(rootView, id);
      if (jobRowPlannedDuration == null) {
        break missingId;
      }

      id = R.id.job_row_start_time;
      TextView jobRowStartTime = ViewBindings.findChildViewById(rootView, id);
      if (jobRowStartTime == null) {
        break missingId;
      }

      id = R.id.job_row_unpause_button;
      Button jobRowUnpauseButton = ViewBindings.findChildViewById(rootView, id);
      if (jobRowUnpauseButton == null) {
        break missingId;
      }

      id = R.id.job_row_unpause_container;
      UnpressableLinearLayout jobRowUnpauseContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobRowUnpauseContainer == null) {
        break missingId;
      }

      // This runs only when all twenty lookups returned a view. rootView is cast a second time
      // here, and jobRowCard already holds that same CardView.
      return new JobListJobRowBinding((CardView) rootView, jobCanceledContainer, jobListTimesContainer,
          jobProgressPie, jobRowAcceptButton, jobRowAcceptDeclineContainer, jobRowButtonsContainer,
          jobRowCanceledText, jobRowCard, jobRowDeadline, jobRowDeclineButton, jobRowDependencyText,
          jobRowJobType, jobRowLabel1, jobRowLabel2, jobRowLabel3, jobRowMainLayout,
          jobRowPausedStatus, jobRowPlannedDuration, jobRowStartTime, jobRowUnpauseButton,
          jobRowUnpauseContainer);
    }
    // id still holds the id of the failed lookup, and getResourceName renders it as
    // package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
