/*
 * Binds the activity_job_details layout, whose CoordinatorLayout root contains an app bar, a
 * TabLayout and the app's PausableViewPager. inflate creates the tree and passes its root to bind.
 * bind looks up the three children by id and reuses the root as jobDetailsMainContent. It builds
 * the binding only when nothing is missing; otherwise it throws a NullPointerException naming the
 * first missing id.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.drabelia.android.R;
import com.drabelia.android.ui.PausableViewPager;

public final class ActivityJobDetailsBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout jobDetailsAppbar;

  @NonNull
  public final PausableViewPager jobDetailsContainer;

  /**
   * Same CoordinatorLayout object that getRoot returns.
   */
  @NonNull
  public final CoordinatorLayout jobDetailsMainContent;

  @NonNull
  public final TabLayout jobDetailsTabLayout;

  private ActivityJobDetailsBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout jobDetailsAppbar, @NonNull PausableViewPager jobDetailsContainer,
      @NonNull CoordinatorLayout jobDetailsMainContent, @NonNull TabLayout jobDetailsTabLayout) {
    this.rootView = rootView;
    this.jobDetailsAppbar = jobDetailsAppbar;
    this.jobDetailsContainer = jobDetailsContainer;
    this.jobDetailsMainContent = jobDetailsMainContent;
    this.jobDetailsTabLayout = jobDetailsTabLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityJobDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the root with no parent and leaves it detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityJobDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching here keeps the returned view as the layout root, which bind casts to
    // CoordinatorLayout; a given parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_job_details, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityJobDetailsBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so the first missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.job_details_appbar;
      AppBarLayout jobDetailsAppbar = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsAppbar == null) {
        break missingId;
      }

      id = R.id.job_details_container;
      PausableViewPager jobDetailsContainer = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsContainer == null) {
        break missingId;
      }

      // Cast from the root instead of found by id, so this step cannot fail; a tab layout missing
      // afterwards is still reported as R.id.job_details_tab_layout.
      CoordinatorLayout jobDetailsMainContent = (CoordinatorLayout) rootView;

      id = R.id.job_details_tab_layout;
      TabLayout jobDetailsTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (jobDetailsTabLayout == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed; the root has already been checked as a
      // CoordinatorLayout by the earlier cast.
      return new ActivityJobDetailsBinding((CoordinatorLayout) rootView, jobDetailsAppbar,
          jobDetailsContainer, jobDetailsMainContent, jobDetailsTabLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
