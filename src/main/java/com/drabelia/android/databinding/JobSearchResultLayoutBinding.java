/*
 * Gives typed access to a job search result row whose RelativeLayout root also serves as its job
 * details container and holds two text views. bind reuses the root for the container instead of
 * looking it up, so only the two text views can be reported missing. inflate feeds the new row
 * into bind.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobSearchResultLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout jobDetailsContainer;

  @NonNull
  public final TextView text1;

  @NonNull
  public final TextView text2;

  private JobSearchResultLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout jobDetailsContainer, @NonNull TextView text1,
      @NonNull TextView text2) {
    this.rootView = rootView;
    this.jobDetailsContainer = jobDetailsContainer;
    this.text1 = text1;
    this.text2 = text2;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobSearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobSearchResultLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.job_search_result_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobSearchResultLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The container is the root itself, cast directly, so jobDetailsContainer and rootView end
      // up as the same object; a root of another type throws ClassCastException here, before any
      // lookup.
      RelativeLayout jobDetailsContainer = (RelativeLayout) rootView;

      // These ids come from the app's own R class, so a layout using the platform's text1 and
      // text2 ids would fail this lookup.
      id = R.id.text1;
      TextView text1 = ViewBindings.findChildViewById(rootView, id);
      if (text1 == null) {
        break missingId;
      }

      id = R.id.text2;
      TextView text2 = ViewBindings.findChildViewById(rootView, id);
      if (text2 == null) {
        break missingId;
      }

      return new JobSearchResultLayoutBinding((RelativeLayout) rootView, jobDetailsContainer,
          text1, text2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
