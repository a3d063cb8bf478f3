/*
 * Binds the job_list_view_2 layout: a FrameLayout root whose six descendants are a
 * SwipeRefreshLayout, a RecyclerView, a loading ProgressBar, a LinearLayout under the framework id
 * android.R.id.empty, and two TextViews. bind checks each id in a fixed order and builds the
 * binding only if all six are present. Otherwise it throws a NullPointerException naming the first
 * missing one.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobListView2Binding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Found by the platform id android.R.id.empty, not an id from the app's R class, and the field
   * is named after that id.
   */
  @NonNull
  public final LinearLayout empty;

  @NonNull
  public final ProgressBar jobListLoadingProgressBar;

  @NonNull
  public final RecyclerView jobListRecyclerview;

  @NonNull
  public final TextView noJobsLastSync;

  @NonNull
  public final TextView noJobsText;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private JobListView2Binding(@NonNull FrameLayout rootView, @NonNull LinearLayout empty,
      @NonNull ProgressBar jobListLoadingProgressBar, @NonNull RecyclerView jobListRecyclerview,
      @NonNull TextView noJobsLastSync, @NonNull TextView noJobsText,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.empty = empty;
    this.jobListLoadingProgressBar = jobListLoadingProgressBar;
    this.jobListRecyclerview = jobListRecyclerview;
    this.noJobsLastSync = noJobsLastSync;
    this.noJobsText = noJobsText;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobListView2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListView2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, then attached by hand when requested. A null parent with attachToParent
    // true throws NullPointerException at addView.
    View root = inflater.inflate(R.layout.job_list_view_2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobListView2Binding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // Unlike the other lookups, this id comes from android.R. If it is missing, getResourceName
      // yields android:id/empty, and the message reads Missing required view with ID:
      // android:id/empty.
      id = android.R.id.empty;
      LinearLayout empty = ViewBindings.findChildViewById(rootView, id);
      if (empty == null) {
        break missingId;
      }

      id = R.id.job_list_loading_progress_bar;
      ProgressBar jobListLoadingProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (jobListLoadingProgressBar == null) {
        break missingId;
      }

      id = R.id.job_list_recyclerview;
      RecyclerView jobListRecyclerview = ViewBindings.findChildViewById(rootView, id);
      if (jobListRecyclerview == null) {
        break missingId;
      }

      id = R.id.no_jobs_last_sync;
      TextView noJobsLastSync = ViewBindings.findChildViewById(rootView, id);
      if (noJobsLastSync == null) {
        break missingId;
      }

      id = R.id.no_jobs_text;
      TextView noJobsText = ViewBindings.findChildViewById(rootView, id);
      if (noJobsText == null) {
        break missingId;
      }

      id = R.id.swipe_refresh_layout;
      // findChildViewById searches all descendants, so views nested inside the SwipeRefreshLayout
      // are still found from the root.
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The FrameLayout cast comes last, so a root of another type passes every lookup and then
      // throws ClassCastException here.
      return new JobListView2Binding((FrameLayout) rootView, empty, jobListLoadingProgressBar,
          jobListRecyclerview, noJobsLastSync, noJobsText, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
