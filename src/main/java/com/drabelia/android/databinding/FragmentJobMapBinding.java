/*
 * Binds the fragment_job_map layout, rooted at a RelativeLayout, to five typed views: an
 * UnpressableFlowLayout, three checkboxes and a spinner. inflate produces the tree, and bind
 * resolves each child by ID in turn. It builds the binding only when all five are present;
 * otherwise it throws a NullPointerException that names the first one absent.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;
import com.drabelia.android.ui.component.UnpressableFlowLayout;

public final class FragmentJobMapBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as UnpressableFlowLayout, so the view at this ID must be that class or a subclass, or
   * bind throws ClassCastException on assignment.
   */
  @NonNull
  public final UnpressableFlowLayout jobMapLegend;

  @NonNull
  public final CheckBox jobMapLegendCompleted;

  @NonNull
  public final CheckBox jobMapLegendNotStarted;

  @NonNull
  public final CheckBox jobMapLegendStarted;

  @NonNull
  public final Spinner layersSpinner;

  /**
   * Reached only from bind, once every lookup has returned non-null.
   */
  private FragmentJobMapBinding(@NonNull RelativeLayout rootView,
      @NonNull UnpressableFlowLayout jobMapLegend, @NonNull CheckBox jobMapLegendCompleted,
      @NonNull CheckBox jobMapLegendNotStarted, @NonNull CheckBox jobMapLegendStarted,
      @NonNull Spinner layersSpinner) {
    this.rootView = rootView;
    this.jobMapLegend = jobMapLegend;
    this.jobMapLegendCompleted = jobMapLegendCompleted;
    this.jobMapLegendNotStarted = jobMapLegendNotStarted;
    this.jobMapLegendStarted = jobMapLegendStarted;
    this.layersSpinner = layersSpinner;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentJobMapBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentJobMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params, but attaching is deferred to addView below, which needs
    // parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_job_map, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentJobMapBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // A null lookup breaks to the throw after this block. For example, if layers_spinner is
    // absent, the four earlier lookups succeed and id is R.id.layers_spinner when the message is
    // built.
    missingId: {
      id = R.id.job_map_legend;
      UnpressableFlowLayout jobMapLegend = ViewBindings.findChildViewById(rootView, id);
      if (jobMapLegend == null) {
        break missingId;
      }

      id = R.id.job_map_legend_completed;
      CheckBox jobMapLegendCompleted = ViewBindings.findChildViewById(rootView, id);
      if (jobMapLegendCompleted == null) {
        break missingId;
      }

      id = R.id.job_map_legend_not_started;
      CheckBox jobMapLegendNotStarted = ViewBindings.findChildViewById(rootView, id);
      if (jobMapLegendNotStarted == null) {
        break missingId;
      }

      id = R.id.job_map_legend_started;
      CheckBox jobMapLegendStarted = ViewBindings.findChildViewById(rootView, id);
      if (jobMapLegendStarted == null) {
        break missingId;
      }

      id = R.id.layers_spinner;
      Spinner layersSpinner = ViewBindings.findChildViewById(rootView, id);
      if (layersSpinner == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout; any other root class throws
      // ClassCastException here.
      return new FragmentJobMapBinding((RelativeLayout) rootView, jobMapLegend, jobMapLegendCompleted,
          jobMapLegendNotStarted, jobMapLegendStarted, layersSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
