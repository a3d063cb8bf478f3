/*
 * Binds the job_list_header layout, whose root is itself a single TextView, so bind needs no child
 * lookups. It only null-checks and casts the view it is given.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.drabelia.android.R;

public final class JobListHeaderBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView jobListHeaderText;

  private JobListHeaderBinding(@NonNull TextView rootView, @NonNull TextView jobListHeaderText) {
    this.rootView = rootView;
    this.jobListHeaderText = jobListHeaderText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static JobListHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobListHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the TextView itself rather than the
    // parent. Passing attachToParent true with a null parent throws at addView.
    View root = inflater.inflate(R.layout.job_list_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobListHeaderBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // rootView and jobListHeaderText end up as the same object. A view that is not a TextView
    // throws ClassCastException here.
    TextView jobListHeaderText = (TextView) rootView;

    return new JobListHeaderBinding((TextView) rootView, jobListHeaderText);
  }
}
