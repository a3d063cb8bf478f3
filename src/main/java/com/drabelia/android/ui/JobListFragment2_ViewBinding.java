/*
 * Binds the six view fields of JobListFragment2 to views found by id under a given root, and nulls
 * them again on unbind. There is only a root-view constructor, and the fragment passes its
 * inflated layout as that root.
 */
package com.drabelia.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.drabelia.android.R;

public class JobListFragment2_ViewBinding implements Unbinder {
  private JobListFragment2 target;

  @UiThread
  public JobListFragment2_ViewBinding(JobListFragment2 target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, naming the field in the
    // message. The empty view uses the platform id android.R.id.empty.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.job_list_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, android.R.id.empty, "field 'emptyView'", ViewGroup.class);
    target.jobLoadingMessage = Utils.findRequiredViewAsType(source, R.id.no_jobs_text, "field 'jobLoadingMessage'", TextView.class);
    target.emptyViewLastSyncTime = Utils.findRequiredViewAsType(source, R.id.no_jobs_last_sync, "field 'emptyViewLastSyncTime'", TextView.class);
    target.emptyViewSyncProgressBar = Utils.findRequiredViewAsType(source, R.id.job_list_loading_progress_bar, "field 'emptyViewSyncProgressBar'", ProgressBar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    JobListFragment2 target = this.target;
    // A binding can be cleared only once; a second call throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
    target.jobLoadingMessage = null;
    target.emptyViewLastSyncTime = null;
    target.emptyViewSyncProgressBar = null;
    target.swipeRefreshLayout = null;
  }
}
