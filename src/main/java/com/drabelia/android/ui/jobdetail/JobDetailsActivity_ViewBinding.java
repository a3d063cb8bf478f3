/*
 * Binds the job-details activity's view pager and tab layout into its fields, and clears them
 * again on unbind.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.drabelia.android.R;
import com.drabelia.android.ui.PausableViewPager;

public class JobDetailsActivity_ViewBinding implements Unbinder {
  private JobDetailsActivity target;

  /**
   * The lookups run under the window's decor view, so the activity's content view must already be
   * set, or the required lookups throw.
   */
  public JobDetailsActivity_ViewBinding(JobDetailsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public JobDetailsActivity_ViewBinding(JobDetailsActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.job_details_container, "field 'mViewPager'", PausableViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.job_details_tab_layout, "field 'tabLayout'", TabLayout.class);
  }

  @Override
  public void unbind() {
    JobDetailsActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.tabLayout = null;
  }
}
