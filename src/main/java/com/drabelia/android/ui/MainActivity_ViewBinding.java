/*
 * Looks up MainActivity's views by resource id under a source view, stores them in the activity's
 * fields, and attaches debounced click listeners to the two shift buttons that forward clicks to
 * activity methods. unbind reverses this by nulling the fields and removing the listeners, and it
 * works once only because it clears the target first.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.drabelia.android.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  /**
   * Kept only so unbind can remove this button's listener, since no activity field holds this
   * view.
   */
  private View viewShiftOffButton;

  private View viewShiftOnButton;

  /**
   * Searches from the window's decor view, so every required id must already be in the activity's
   * view hierarchy when this runs.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has the wrong type, and the
    // quoted text names the field in that error.
    target.nav = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'nav'", NavigationView.class);
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.listContainer = Utils.findRequiredViewAsType(source, R.id.pane_left, "field 'listContainer'", ViewGroup.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.job_list_toolbar, "field 'toolbar'", Toolbar.class);
    target.createFab = Utils.findRequiredViewAsType(source, R.id.job_list_fab, "field 'createFab'", FloatingActionButton.class);
    target.barcodeFab = Utils.findRequiredViewAsType(source, R.id.job_list_barcode_fab, "field 'barcodeFab'", FloatingActionButton.class);
    target.upgradeRequiredView = Utils.findRequiredViewAsType(source, R.id.job_list_upgrade_required, "field 'upgradeRequiredView'", ViewGroup.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab_layout, "field 'tabLayout'", TabLayout.class);
    // This view is looked up only to receive a click handler and is not assigned to the activity.
    view = Utils.findRequiredView(source, R.id.job_list_shift_off_button, "method 'onShiftOffButtonClicked'");
    viewShiftOffButton = view;
    // The debouncing listener filters rapid repeated clicks before doClick passes the clicked view
    // to the activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShiftOffButtonClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.job_list_shift_on_button, "method 'onShiftOnButtonClicked'");
    viewShiftOnButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShiftOnButtonClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws here, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nav = null;
    target.drawerLayout = null;
    target.listContainer = null;
    target.toolbar = null;
    target.createFab = null;
    target.barcodeFab = null;
    target.upgradeRequiredView = null;
    target.tabLayout = null;

    // Removing the listeners drops the anonymous handlers, which capture the activity, from the
    // views.
    viewShiftOffButton.setOnClickListener(null);
    viewShiftOffButton = null;
    viewShiftOnButton.setOnClickListener(null);
    viewShiftOnButton = null;
  }
}
