/*
 * Wraps the view tree inflated from R.layout.app_bar_job_list in one object whose final fields
 * hold its app bar, toolbar, tab strip, the bugfixview frame and two floating action buttons. Both
 * inflate overloads end in bind, which looks up each child by id in a fixed order and builds the
 * instance only once all six are found. The first child it cannot find stops the lookup with a
 * NullPointerException naming that id. The private constructor sets every field once, so a binding
 * stays tied to the root it was built from.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.drabelia.android.R;

public final class AppBarJobListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBarLayout;

  @NonNull
  public final FrameLayout bugfixview;

  @NonNull
  public final FloatingActionButton jobListBarcodeFab;

  @NonNull
  public final FloatingActionButton jobListFab;

  @NonNull
  public final Toolbar jobListToolbar;

  @NonNull
  public final TabLayout tabLayout;

  private AppBarJobListBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull FrameLayout bugfixview,
      @NonNull FloatingActionButton jobListBarcodeFab, @NonNull FloatingActionButton jobListFab,
      @NonNull Toolbar jobListToolbar, @NonNull TabLayout tabLayout) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.bugfixview = bugfixview;
    this.jobListBarcodeFab = jobListBarcodeFab;
    this.jobListFab = jobListFab;
    this.jobListToolbar = jobListToolbar;
    this.tabLayout = tabLayout;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout attributes have no container to resolve against
   * and the view is left unattached.
   */
  @NonNull
  public static AppBarJobListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppBarJobListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the inflated root rather than the parent, which is the
    // view bind needs; a given parent still supplies layout params for that root.
    View root = inflater.inflate(R.layout.app_bar_job_list, parent, false);
    // Attaching is done by hand afterwards, so a true flag needs a non-null parent or addView
    // throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppBarJobListBinding bind(@NonNull View rootView) {
    // Each id is recorded before its lookup so a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out of this labeled block with id still holding the id it could
    // not find; only a full set of hits reaches the return.
    missingId: {
      id = R.id.app_bar_layout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.bugfixview;
      FrameLayout bugfixview = ViewBindings.findChildViewById(rootView, id);
      if (bugfixview == null) {
        break missingId;
      }

      id = R.id.job_list_barcode_fab;
      FloatingActionButton jobListBarcodeFab = ViewBindings.findChildViewById(rootView, id);
      if (jobListBarcodeFab == null) {
        break missingId;
      }

      id = R.id.job_list_fab;
      FloatingActionButton jobListFab = ViewBindings.findChildViewById(rootView, id);
      if (jobListFab == null) {
        break missingId;
      }

      id = R.id.job_list_toolbar;
      Toolbar jobListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (jobListToolbar == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      // The cast requires the layout's top view to be a CoordinatorLayout; any other root type
      // throws ClassCastException here.
      return new AppBarJobListBinding((CoordinatorLayout) rootView, appBarLayout, bugfixview,
          jobListBarcodeFab, jobListFab, jobListToolbar, tabLayout);
    }
    // getResourceName turns the numeric id into its package:type/name form for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
