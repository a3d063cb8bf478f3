/*
 * Loads the job list screen's data off the main thread. It fetches the dated jobs, narrowed by a
 * time-filter preference and a completion-age limit, plus the current user's new jobs and counts
 * of three kinds of prototype jobs. The last result is cached and redelivered whenever loading
 * starts. On its first start the loader registers with the app event bus, so a sync-finished event
 * marks the content as changed and triggers a reload. Reset unregisters it again. A database error
 * yields empty job lists instead of an exception.
 */
package com.drabelia.android.ui.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JobListLoader extends AsyncTaskLoader<JobLists> {
    private static final String TAG = "JobListLoader";

    /**
     * Last delivered result; null means nothing has been loaded yet, which forces a load on start.
     */
    private JobLists data;

    /**
     * Prevents registering twice with the bus, since onStartLoading runs on every start while
     * onReset clears this flag.
     */
    private boolean registered = false;

    public JobListLoader(Context context) {
        super(context);
    }

    @Subscribe public void onSyncCompleted(SyncFinishedEvent syncFinishedEvent) {
        // Sync has just completed - refresh the timeline
        VWLog.i(TAG, "Received sync completed event");
        // If the loader is started this forces a new load; if stopped, the change is flagged and
        // picked up by takeContentChanged on the next start.
        onContentChanged();
    }

    @Override protected void onReset() {
        super.onReset();
        App.bus().unregister(this);
        registered = false;
    }

    @Override protected void onStartLoading() {
        if (!registered) {
            App.bus().register(this);
            registered = true;
        }

        // The cached lists are shown at once, and a fresh load follows only if content changed or
        // nothing is cached.
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override public void deliverResult(JobLists data) {
        VWLog.i(TAG, "Delivering result: %s", data);
        // Stored before passing on, so a later start can redeliver it without querying again.
        this.data = data;
        super.deliverResult(data);
    }

    /**
     * Calling this from the foreground thread defeats the purpose of using
     * AsyncTaskLoaders.
     */
    @Override public JobLists loadInBackground() {
        final JobLists result = new JobLists();
        try {
            // Retrieve all the Jobs from the database that are ready to feed to the UI.
            Job currentJob;
            QueryBuilder<Job, Long> queryBuilder = Daos.get(Job.class).queryBuilder();
            // Declined jobs and prototype jobs never appear in the main list.
            Where<Job, Long> where = queryBuilder.where()
                    .ne("confirmation", "declined")
                    .and()
                    .ne("is_prototype", true);

            // Each bound is applied only when the time filter gives one; null leaves that side
            // open.
            Date start = startDateFromFilter();
            if (start != null) {
                where = where.and().ge("cell_point_date", start);
            }

            Date end = endDateFromFilter();
            if (end != null) {
                where = where.and().le("cell_point_date", end);
            }

            queryBuilder.orderBy("cell_point_date", true);
            // Jobs with the same date are sorted by id, lowest to highest.
            queryBuilder.orderBy("_id", true);
            // Results come sorted by date, then by id for equal dates.
            result.jobs = Daos.get(Job.class).query(queryBuilder.prepare());

            VWLog.i(TAG, "Loaded %d jobs", result.jobs.size());

            // Remove any jobs that have been completed for longer than the mobile limit duration
            int mobileLimitDuration = App.prefs().getMobileLimitDuration();
            if (result.jobs != null && mobileLimitDuration > 0) {
                long now = new Date().getTime(), timeCompleted;
                // Walks backwards so removing a job does not shift the entries still to be
                // visited.
                for (int i = result.jobs.size() - 1; i >= 0; i--) {
                    currentJob = result.jobs.get(i);
                    VWLog.i(TAG, currentJob._id.toString());

                    if (currentJob._id == 17100339) {
                        VWLog.i(TAG, currentJob._id.toString());
                    }

                    Date lastStepCompletedAt = currentJob.getLastStepCompletedAt();
                    if (lastStepCompletedAt != null) {
                        // The limit is compared in seconds; e.g. a job finished 2 hours ago gives
                        // 7,200,000 ms, then 7200 s. With a limit of 3600 it is removed unless its
                        // step completion is blocked.
                        timeCompleted = now - lastStepCompletedAt.getTime();
                        // Time completed is in milliseconds - so divide by 1000 to get seconds
                        timeCompleted /= 1000;
                        // hide the job if it was completed longer ago than the limit,
                        // unless its step completion is blocked
                        if ((timeCompleted > mobileLimitDuration) &&
                                !currentJob.hasBlockedStepCompletion()) {
                            result.jobs.remove(currentJob);
                        }
                    }
                }
            }

            VWLog.i(TAG, "Loaded %d jobs after removing completed jobs", result.jobs.size());

            // New jobs
            QueryBuilder<NewJob, Long> newJobQueryBuilder = Daos.get(NewJob.class).queryBuilder();
            newJobQueryBuilder.where().eq("user_id", App.prefs().getUserId());
            newJobQueryBuilder.orderBy("planned_start_at", true);
            result.newJobs = Daos.get(NewJob.class).query(newJobQueryBuilder.prepare());

            // Prototype job list
            queryBuilder.reset();
            Where<Job, Long> jobCountWhere = queryBuilder.where();

            // Template jobs are prototypes that are neither quotes nor incidents; the two
            // following blocks count incident templates and quote templates.
            jobCountWhere.and(
                jobCountWhere.eq("is_prototype", true),
                jobCountWhere.eq("is_quote", false),
                jobCountWhere.eq("is_incident", false));

            queryBuilder.setCountOf(true);
            result.jobTemplateCount = Daos.get(Job.class).countOf(queryBuilder.prepare());
            VWLog.i(TAG, "Found %d job templates", result.jobTemplateCount);

            queryBuilder.reset();
            jobCountWhere = queryBuilder.where();

            jobCountWhere.and(
                jobCountWhere.eq("is_prototype", true),
                jobCountWhere.eq("is_quote", false),
                jobCountWhere.eq("is_incident", true));

            queryBuilder.setCountOf(true);
            result.incidentTemplateCount = Daos.get(Job.class).countOf(queryBuilder.prepare());
            VWLog.i(TAG, "Found %d incident templates", result.incidentTemplateCount);

            queryBuilder.reset();
            jobCountWhere = queryBuilder.where();

            jobCountWhere.and(
                jobCountWhere.eq("is_prototype", true),
                jobCountWhere.eq("is_quote", true),
                jobCountWhere.eq("is_incident", false));

            queryBuilder.setCountOf(true);
            result.quoteTemplateCount = Daos.get(Job.class).countOf(queryBuilder.prepare());
            VWLog.i(TAG, "Found %d quote templates", result.quoteTemplateCount);

        } catch (SQLException e) {
            e.printStackTrace();
            // Both lists are replaced with empty lists even if one query had already succeeded, so
            // the screen always gets non-null lists.
            result.jobs = new ArrayList<>();
            result.newJobs = new ArrayList<>();
            VWLog.e(TAG, "Failed to update Job list", e);
        }
        return result;
    }

    /**
     * Returns local midnight of today, or of tomorrow for filter 2. Filters 0 and 1 have no lower
     * bound, and filter 3 or any other value starts today.
     */
    private Date startDateFromFilter() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        PrefsHelper prefsHelper = new PrefsHelper(App.get().getApplicationContext());
        int timeFilter = prefsHelper.getTimeFilter();

        if (timeFilter == 0) {
            return null;
        } else if (timeFilter == 1) {
            return null;
        } else if (timeFilter == 2) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTime();
        } else if (timeFilter == 3) {
            return calendar.getTime();
        } else {
            // start of today
            return calendar.getTime();
        }
    }

    /**
     * Returns 23:59:59 today for filter 1 or any unknown value, tomorrow for filter 2, and seven
     * days ahead for filter 3. Filter 0 returns null. Combined with the start bound, filter 2
     * shows only tomorrow, and any unknown value shows only today.
     */
    private Date endDateFromFilter() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        PrefsHelper prefsHelper = new PrefsHelper(App.get().getApplicationContext());
        int timeFilter = prefsHelper.getTimeFilter();

        if (timeFilter == 0) {
            return null;
        } else if (timeFilter == 1) {
            return calendar.getTime();
        } else if (timeFilter == 2) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            return calendar.getTime();
        } else if (timeFilter == 3) {
            // end of the day a week from today
            calendar.add(Calendar.DAY_OF_MONTH, 7);
            return calendar.getTime();
        } else {
            // end of today
            return calendar.getTime();
        }
    }

}
