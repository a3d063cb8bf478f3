/*
 * Shows the job list as a grid in a RecyclerView with an empty view and pull-to-refresh, and
 * follows sync events delivered through Otto subscriptions. The parent class supplies jobs through
 * onJobsLoaded and the onJobCreated, onJobDeleted and onJobUpdated callbacks, each of which
 * recomputes the empty view and hands the list to JobRecyclerAdapter. Accept, decline and unpause
 * clicks go to getParent, and tapping a job opens JobDetailsActivity. Sync progress and finish
 * events are applied through runOnUiThread, where they update the loading message, the last-sync
 * text and the refresh spinner.
 */
package com.drabelia.android.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.otto.Subscribe;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobLists;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.adapter.JobRecyclerAdapter;
import com.drabelia.android.ui.component.SpacerItemDecoration;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.events.SyncProgressEvent;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.util.TimeFunctions;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.util.List;

public class JobListFragment2 extends BaseJobFragment {

    private static final String LOG_TAG = "JobListFragment2";
    /**
     * Keys under which the last-sync text and the full-sync progress survive recreation.
     */
    private static final String KEY_EMPTY_VIEW_LAST_SYNC_TIME = "empty_view_last_sync_time";
    private static final String KEY_EMPTY_VIEW_SYNC_PROGRESS = "empty_view_sync_progress";

    @BindView(R.id.job_list_recyclerview)
    RecyclerView recyclerView;

    @BindView(android.R.id.empty)
    ViewGroup emptyView;

    @BindView(R.id.no_jobs_text)
    TextView jobLoadingMessage;

    @BindView(R.id.no_jobs_last_sync)
    TextView emptyViewLastSyncTime;

    @BindView(R.id.job_list_loading_progress_bar)
    ProgressBar emptyViewSyncProgressBar;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    private JobRecyclerAdapter jobsAdapter;
    private int syncProgress = 0;

    public static JobListFragment2 newInstance() {
        Bundle args = new Bundle();

        JobListFragment2 fragment = new JobListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.job_list_view_2, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Binding has to come before any of the annotated view fields is touched.
        ButterKnife.bind(this, v);

        jobsAdapter = new JobRecyclerAdapter(getActivity());
        recyclerView.setAdapter(jobsAdapter);

        // After recreation the last-sync text and the progress are restored from the saved bundle.
        if (savedInstanceState != null) {
            emptyViewLastSyncTime.setText(savedInstanceState.getString(KEY_EMPTY_VIEW_LAST_SYNC_TIME, ""));
            syncProgress = savedInstanceState.getInt(KEY_EMPTY_VIEW_SYNC_PROGRESS, 0);
        }

        jobsAdapter.setJobListActionListener(new JobRecyclerAdapter.JobListActionListener() {
            @Override
            public void acceptJobClicked(Job job, JobRecyclerAdapter.JobViewHolder viewHolder) {
                getParent().acceptClicked(job._id);
            }

            @Override
            public void declineJobClicked(Job job, JobRecyclerAdapter.JobViewHolder viewHolder) {
                getParent().declineClicked(job._id);
            }

            @Override
            public void unpauseJobClicked(Job job, JobRecyclerAdapter.JobViewHolder viewHolder) {
                getParent().unPauseClicked(job);
            }

            @Override
            public void onJobClicked(Job job, JobRecyclerAdapter.JobViewHolder viewHolder) {
                // The active flag stops a second tap from opening another details screen while one
                // is already open.
                if (!JobDetailsActivity.active) {
                    startActivity(JobDetailsActivity.newIntent(getActivity(), job.getId(), job.is_quote, ""));
                }
            }
        });

        // The column count comes from resources; with 2 columns a type 1 item fills both, and a
        // type 2 item fills one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), this.getResources().getInteger(R.integer.job_list_columns));
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // View type 1 spans the full row, view type 2 takes a single column
                switch (jobsAdapter.getItemViewType(i)) {
                    case 2: {
                        return 1;
                    }
                    case 1: {
                        return getResources().getInteger(R.integer.job_list_columns);
                    }
                }

                // Any other view type throws, so an unexpected type fails at once instead of being
                // laid out wrongly.
                throw new IllegalArgumentException("Invalid view type!");
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpacerItemDecoration(getResources().getDimension(R.dimen.job_list_item_spacing)));

        // The spinner starts on. It stops at a FULL progress of 100 or more, on a FULL or
        // FETCH_ONLY finish, or in onJobsLoaded for a partial list when no sync is running.
        swipeRefreshLayout.setRefreshing(true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                VWLog.i(JobListFragment2.LOG_TAG, "SyncType.LAUNCH");
                try {
                    // Pull to refresh empties the HTTP cache before scheduling a full sync. An
                    // IOException from the cache is only printed, and the sync is still scheduled.
                    VworkServiceInstance.getCache().evictAll();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                SyncScheduler.scheduleFullSync(getContext(), true);
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_EMPTY_VIEW_LAST_SYNC_TIME, (String) emptyViewLastSyncTime.getText());
        outState.putInt(KEY_EMPTY_VIEW_SYNC_PROGRESS, syncProgress);
    }

    @Override
    public void onFilterChanged() {
        // Noop
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    void onJobsLoaded(JobLists jobLists, boolean allJobs) {
        // The message is cleared when jobs were found. For a partial list with no sync running it
        // is then set to the none-assigned text anyway, the last-sync text is cleared and the
        // spinner stops.
        if (jobLists.jobs.size() > 0) {
            jobLoadingMessage.setText("");
        }
        if (!allJobs && !SyncState.isSyncRunning()) {
            Activity activity = getActivity();
            if (activity != null) {
                jobLoadingMessage.setText(activity.getString(R.string.job_none_assigned));
            }
            emptyViewLastSyncTime.setText("");
            swipeRefreshLayout.setRefreshing(false);
        }
        // The base class is notified before the empty view and the adapter receive the new list.
        super.onJobsLoaded(jobLists, allJobs);

        updateEmptyView(jobLists.jobs);
        jobsAdapter.setData(jobLists.jobs);
    }

    @Override
    public void onJobCreated() {
        updateEmptyView(getJobs());
        jobsAdapter.setData(getJobs());
    }

    @Override
    public void onJobDeleted() {
        updateEmptyView(getJobs());
        jobsAdapter.setData(getJobs());
    }

    @Override
    public void onJobUpdated() {
        updateEmptyView(getJobs());
        jobsAdapter.setData(getJobs());
    }

    @Override
    protected void onPermissionsChanged() {

    }


    @Subscribe
    public void onSyncProgress(final SyncProgressEvent event) {
        if (event == null) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs on the UI thread because the fragment may have been detached
                // between posting and running.
                if (getActivity() != null) {
                    switch (event.syncType) {
                        case FULL: {
                            syncProgress = event.getProgress();
                            // A progress of 100 or more ends the refresh and shows the sync time;
                            // a lower value, or any sync type other than FULL, shows the loading
                            // message instead.
                            if (event.getProgress() >= 100) {
                                swipeRefreshLayout.setRefreshing(false);
                                if (getActivity() != null) {
                                    emptyViewLastSyncTime.setText(getString(R.string.last_sync_at, TimeFunctions.formatSameDayDate(getActivity(), event.getDate().getTime())));
                                } else {
                                    emptyViewLastSyncTime.setText(getString(R.string.last_sync_at, event.getDate().toString()));
                                }
                            } else {
                                jobLoadingMessage.setText(getActivity().getString(R.string.job_loading));
                            }
                            break;
                        }
                        default: {
                            jobLoadingMessage.setText(getActivity().getString(R.string.job_loading));
                            break;
                        }
                    }
                }
            }
        });
    }

    @Subscribe
    public void onSyncFinished(final SyncFinishedEvent event) {
        if (event == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event.syncType) {
                    // Single-job updates and deletes redraw the list only for a positive job id.
                    // FETCH_ONLY and FULL only stop the spinner.
                    case SINGLE_JOB: {
                        if (event.jobId > 0L) {
                            onJobUpdated();
                        }
                    }
                    break;
                    case FETCH_ONLY:
                    case FULL: {
                        swipeRefreshLayout.setRefreshing(false);
                        break;
                    }
                    case SINGLE_JOB_DELETE: {
                        if (event.jobId > 0L) {
                            onJobDeleted();
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Only the empty view's visibility changes here; the list itself is left visible.
     */
    private void updateEmptyView(List<Job> jobs) {
        if (jobs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }
}
