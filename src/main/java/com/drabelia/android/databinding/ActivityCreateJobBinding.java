/*
 * Inflates or wraps the activity_create_job layout and exposes its LinearLayout root, app bar,
 * FrameLayout container and toolbar as final fields. Both inflate overloads end in bind. bind
 * looks up each child by id and passes the views to the private constructor, so an instance exists
 * only once every view has been found; otherwise bind throws a NullPointerException naming the
 * first missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.drabelia.android.R;

public final class ActivityCreateJobBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout createJobContainer;

  @NonNull
  public final Toolbar toolbar;

  private ActivityCreateJobBinding(@NonNull LinearLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout createJobContainer,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.createJobContainer = createJobContainer;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCreateJobBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and asks for no attaching, so the root is inflated without layout
    // parameters from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCreateJobBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so it can still supply layout parameters while
    // the call returns the layout root, which bind needs; any attaching happens separately below.
    View root = inflater.inflate(R.layout.activity_create_job, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which therefore requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCreateJobBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.create_job_container;
      FrameLayout createJobContainer = ViewBindings.findChildViewById(rootView, id);
      if (createJobContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityCreateJobBinding((LinearLayout) rootView, appBarLayout, createJobContainer,
          toolbar);
    }
    // Here id still holds the id of the lookup that failed; a missing toolbar, for example, leaves
    // R.id.toolbar, and its full resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
