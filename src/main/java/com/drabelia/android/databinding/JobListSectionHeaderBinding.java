/*
 * Binds the job_list_section_header layout, a LinearLayout root holding two TextViews,
 * job_row_header_date and job_row_header_dow. The root is exposed twice, as rootView through
 * getRoot and as jobListHeaderRoot, both from one cast. bind looks up only the two text views and
 * throws a NullPointerException with the resource name of the first that is missing.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobListSectionHeaderBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout jobListHeaderRoot;

  @NonNull
  public final TextView jobRowHeaderDate;

  @NonNull
  public final TextView jobRowHeaderDow;

  private JobListSectionHeaderBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout jobListHeaderRoot, @NonNull TextView jobRowHeaderDate,
      @NonNull TextView jobRowHeaderDow) {
    this.rootView = rootView;
    this.jobListHeaderRoot = jobListHeaderRoot;
    this.jobRowHeaderDate = jobRowHeaderDate;
    this.jobRowHeaderDow = jobRowHeaderDow;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListSectionHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the returned view is the header itself. Attaching happens
    // below only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.job_list_section_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobListSectionHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      // The root is cast rather than looked up because findChildViewById searches only
      // descendants. This step sets no id and cannot break, so the error path never reads an unset
      // id. A root of another type throws ClassCastException here.
      LinearLayout jobListHeaderRoot = (LinearLayout) rootView;

      id = R.id.job_row_header_date;
      TextView jobRowHeaderDate = ViewBindings.findChildViewById(rootView, id);
      if (jobRowHeaderDate == null) {
        break missingId;
      }

      id = R.id.job_row_header_dow;
      TextView jobRowHeaderDow = ViewBindings.findChildViewById(rootView, id);
      if (jobRowHeaderDow == null) {
        break missingId;
      }

      return new JobListSectionHeaderBinding((LinearLayout) rootView, jobListHeaderRoot,
          jobRowHeaderDate, jobRowHeaderDow);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
