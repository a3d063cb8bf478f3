/*
 * Binds the no_active_job layout, whose root is a RelativeLayout, to two text views. Either
 * inflate overload builds the tree and passes it to bind. bind finds the detail view, then the
 * title view, and throws naming whichever one is found absent first.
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

public final class NoActiveJobBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView noActiveJobDetail;

  @NonNull
  public final TextView noActiveJobTitle;

  private NoActiveJobBinding(@NonNull RelativeLayout rootView, @NonNull TextView noActiveJobDetail,
      @NonNull TextView noActiveJobTitle) {
    this.rootView = rootView;
    this.noActiveJobDetail = noActiveJobDetail;
    this.noActiveJobTitle = noActiveJobTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoActiveJobBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NoActiveJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.no_active_job, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NoActiveJobBinding bind(@NonNull View rootView) {
    // A missing child breaks out of the block so its ID can be reported.
    int id;
    missingId: {
      id = R.id.no_active_job_detail;
      TextView noActiveJobDetail = ViewBindings.findChildViewById(rootView, id);
      if (noActiveJobDetail == null) {
        break missingId;
      }

      id = R.id.no_active_job_title;
      TextView noActiveJobTitle = ViewBindings.findChildViewById(rootView, id);
      if (noActiveJobTitle == null) {
        break missingId;
      }

      // bind accepts any View, but this cast means the root passed in must be a RelativeLayout,
      // unlike the LinearLayout-rooted bindings.
      return new NoActiveJobBinding((RelativeLayout) rootView, noActiveJobDetail, noActiveJobTitle);
    }
    // The message carries the resource name rather than the raw integer, so a failure points at
    // the layout entry to check.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
