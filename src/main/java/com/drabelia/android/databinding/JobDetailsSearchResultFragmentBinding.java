/*
 * Binds the job_details_search_result_fragment layout, a RelativeLayout root holding a TextView
 * and a ListView, to typed fields. Both inflate overloads end in bind. bind returns a binding only
 * when both children are found, and otherwise throws a NullPointerException naming the first
 * missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobDetailsSearchResultFragmentBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView jobSearchResultEmpty;

  @NonNull
  public final ListView jobSearchResultList;

  private JobDetailsSearchResultFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView jobSearchResultEmpty, @NonNull ListView jobSearchResultList) {
    this.rootView = rootView;
    this.jobSearchResultEmpty = jobSearchResultEmpty;
    this.jobSearchResultList = jobSearchResultList;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobDetailsSearchResultFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobDetailsSearchResultFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here and is not attached to. Attachment happens
    // below, only on request. If attachToParent is true and parent is null, addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.job_details_search_result_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobDetailsSearchResultFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.job_search_result_empty;
      TextView jobSearchResultEmpty = ViewBindings.findChildViewById(rootView, id);
      if (jobSearchResultEmpty == null) {
        break missingId;
      }

      // This runs only if the TextView was found, so when both ids are absent the message names
      // job_search_result_empty alone.
      id = R.id.job_search_result_list;
      ListView jobSearchResultList = ViewBindings.findChildViewById(rootView, id);
      if (jobSearchResultList == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both lookups succeed, so a root of another type
      // throws ClassCastException here.
      return new JobDetailsSearchResultFragmentBinding((RelativeLayout) rootView,
          jobSearchResultEmpty, jobSearchResultList);
    }
    // getResourceName gives the failed id in its package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
