/*
 * ButterKnife binding for SyncActivityFragment: the constructor looks up seven views in the given
 * root, namely four buttons, a list, a view pager and a tab layout, and stores each in the
 * fragment's matching field; unbind sets those fields back to null. The constructor must run after
 * the layout is inflated, since every lookup is required and throws when the id is missing or the
 * type differs.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.drabelia.android.R;

public class SyncActivityFragment_ViewBinding implements Unbinder {
  private SyncActivityFragment target;

  public SyncActivityFragment_ViewBinding(SyncActivityFragment target, View source) {
    this.target = target;

    target.doneButton = Utils.findRequiredViewAsType(source, R.id.sync_activity_done_button, "field 'doneButton'", Button.class);
    target.bumpButton = Utils.findRequiredViewAsType(source, R.id.sync_activity_bump_button, "field 'bumpButton'", Button.class);
    target.exportButton = Utils.findRequiredViewAsType(source, R.id.sync_activity_export_button, "field 'exportButton'", Button.class);
    target.emailButton = Utils.findRequiredViewAsType(source, R.id.sync_activity_email_button, "field 'emailButton'", Button.class);
    target.activityList = Utils.findRequiredViewAsType(source, R.id.sync_activity_list, "field 'activityList'", ListView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.sync_activity_view_pager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sync_activity_tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    SyncActivityFragment target = this.target;
    // Once target is cleared, a repeated unbind throws instead of writing to a detached fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.doneButton = null;
    target.bumpButton = null;
    target.exportButton = null;
    target.emailButton = null;
    target.activityList = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
