/*
 * Binds the three legend checkboxes of JobMapFragment to their views by id. The constructor fails
 * if a view is missing or has the wrong type. unbind clears the fields and may run only once per
 * binding.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class JobMapFragment_ViewBinding implements Unbinder {
  private JobMapFragment target;

  public JobMapFragment_ViewBinding(JobMapFragment target, View source) {
    this.target = target;

    target.showNewJobs = Utils.findRequiredViewAsType(source, R.id.job_map_legend_not_started, "field 'showNewJobs'", CheckBox.class);
    target.showStartedJobs = Utils.findRequiredViewAsType(source, R.id.job_map_legend_started, "field 'showStartedJobs'", CheckBox.class);
    target.showCompletedJobs = Utils.findRequiredViewAsType(source, R.id.job_map_legend_completed, "field 'showCompletedJobs'", CheckBox.class);
  }

  @Override
  public void unbind() {
    JobMapFragment target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.showNewJobs = null;
    target.showStartedJobs = null;
    target.showCompletedJobs = null;
  }
}
