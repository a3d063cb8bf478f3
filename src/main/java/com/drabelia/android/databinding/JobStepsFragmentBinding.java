/*
 * Binds the job steps fragment layout: a LinearLayout root and a ListView of steps. inflate
 * creates the layout and passes it to bind. bind looks up the list beneath the root and builds the
 * binding, or throws naming the list's resource when it is absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class JobStepsFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView stepListView;

  private JobStepsFragmentBinding(@NonNull LinearLayout rootView, @NonNull ListView stepListView) {
    this.rootView = rootView;
    this.stepListView = stepListView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JobStepsFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JobStepsFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params during inflation; it receives the view through
    // addView, and only when attachToParent is true.
    View root = inflater.inflate(R.layout.job_steps_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JobStepsFragmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.step_list_view;
      ListView stepListView = ViewBindings.findChildViewById(rootView, id);
      if (stepListView == null) {
        break missingId;
      }

      return new JobStepsFragmentBinding((LinearLayout) rootView, stepListView);
    }
    // The name is resolved only on failure, so a successful bind never queries Resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
