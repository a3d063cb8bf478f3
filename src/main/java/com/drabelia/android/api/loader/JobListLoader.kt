package com.drabelia.android.api.loader

import android.content.Context

import androidx.loader.content.AsyncTaskLoader

import com.j256.ormlite.dao.Dao
import com.squareup.otto.Subscribe
import com.drabelia.android.App
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Job
import com.drabelia.android.model.JobLists
import com.drabelia.android.model.NewJob
import com.drabelia.android.ui.events.SyncFinishedEvent
import com.drabelia.android.util.VWLog

import java.sql.SQLException
import java.util.Calendar
import java.util.Date

/**
 * A custom Loader that loads the jobs, new jobs and template counts.
 */
class JobListLoader(context: Context) : AsyncTaskLoader<JobLists>(context) {
    /**
     * Fields are created once per loader; the DAOs and preferences are reused by every background
     * load.
     */
    private val TAG = "JobListLoader"
    private val prefs = App.prefs()
    private val jobDao: Dao<Job, Long> = Daos.get(Job::class.java)
    private val newJobDao: Dao<NewJob, Long> = Daos.get(NewJob::class.java)

    /**
     * Holds the last delivered result so a restarted loader can hand it back at once, without
     * waiting for a new query.
     */
    var data: JobLists? = null
    /**
     * Stops a second bus registration when the loader is started more than once.
     */
    private var registered = false

    @Subscribe
    fun onSyncCompleted(event: SyncFinishedEvent) {
        VWLog.i(TAG, "Received sync completed event")
        // If the loader is started this reloads now; if not, it sets the content-changed flag that
        // onStartLoading reads next time.
        onContentChanged()
    }

    override fun onReset() {
        super.onReset()
        App.bus().unregister(this)
        registered = false
    }

    /**
     * Handles a request to start the Loader.
     */
    override fun onStartLoading() {
        if (!registered) {
            App.bus().register(this)
            registered = true
        }

        val data = this.data
        if (data != null) {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(data)
        }

        // takeContentChanged also clears the flag, so one sync event causes only one reload.
        if (takeContentChanged() || this.data == null) {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad()
        }
    }

    /**
     * Handles a request to stop the Loader.
     */
    override fun onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad()
    }

    /**
     * Caches the result and delivers it to the registered listener.
     */
    override fun deliverResult(data: JobLists?) {
        VWLog.i(TAG, "Delivering result: %s", data)
        this.data = data
        super.deliverResult(data)
    }

    /**
     * This is where the bulk of our work is done.  This function is
     * called in a background thread and should generate a new set of
     * data to be published by the loader.
     */
    override fun loadInBackground(): JobLists {
        val lists = JobLists()
        try {
            val jobsBuilder = jobDao.queryBuilder()
            val where = jobsBuilder.where()
            where.ne("confirmation", "declined")
                    .and().ne("is_prototype", true)

            val startDate = startDateFromFilter()
            if (startDate != null) {
                where.and().ge("cell_point_date", startDate)
            }

            val endDate = endDateFromFilter()
            if (endDate != null) {
                where.and().le("cell_point_date", endDate)
            }

            // Jobs on the same date are sorted by _id, so the list order stays the same between
            // loads.
            jobsBuilder.orderByRaw("cell_point_date ASC, _id ASC")
            lists.jobs = ArrayList(jobDao.query(jobsBuilder.prepare()))
            // A limit of zero or less turns off hiding stale jobs.
            val limitTimeInSeconds = prefs.mobileLimitDuration
            if (limitTimeInSeconds > 0) {
                val currentTime = System.currentTimeMillis()
                lists.jobs.removeIf { job -> shouldRemoveJob(job!!, currentTime, limitTimeInSeconds) }
            }

            val newJobsBuilder = newJobDao.queryBuilder()
            newJobsBuilder.where().eq("user_id", prefs.userId)
            newJobsBuilder.orderBy("planned_start_at", true)
            lists.newJobs = newJobDao.query(newJobsBuilder.prepare())

            // Each count needs all three flags to match exactly, so a prototype that is both quote
            // and incident is in none of the counts.
            lists.jobTemplateCount = countTemplates(true, false, false)
            lists.incidentTemplateCount = countTemplates(true, false, true)
            lists.quoteTemplateCount = countTemplates(true, true, false)
            return lists
        } catch (e: SQLException) {
            VWLog.e(TAG, "Failed to load jobs", e)
            lists.jobs = ArrayList()
            lists.newJobs = ArrayList()
            return lists
        }

    }

    private fun shouldRemoveJob(job: Job, currentTime: Long, limitTimeInSeconds: Int): Boolean {
        // A job with no completed step is always kept.
        val lastCompletedStepTime = job.lastStepCompletedAt ?: return false
        // Whole seconds, rounded down. Example: a last step 7,200,500 ms ago gives 7200, which is
        // over a 3600 limit, so the job is removed unless hasBlockedStepCompletion() is true.
        val timeSinceLastStepCompleted = (currentTime - lastCompletedStepTime.time) / 1000
        return timeSinceLastStepCompleted > limitTimeInSeconds && !job.hasBlockedStepCompletion()
    }

    private fun countTemplates(prototype: Boolean, quote: Boolean, incident: Boolean): Long {
        try {
            val queryBuilder = jobDao.queryBuilder()
            val where = queryBuilder.where()
            where.and(where.eq("is_prototype", prototype),
                    where.eq("is_quote", quote),
                    where.eq("is_incident", incident))
            // Makes the prepared query a COUNT, which countOf needs.
            queryBuilder.setCountOf(true)
            return jobDao.countOf(queryBuilder.prepare())
        } catch (e: SQLException) {
            VWLog.e(TAG, "Error counting templates", e)
            return 0
        }

    }

    /**
     * Uses the default time zone; milliseconds are 0, or 999 when second is 59 so an end bound
     * covers its whole last second. Calendar.add rolls over month
     * and year ends, so an offset of 7 from the 28th lands in the next month.
     */
    private fun dateWithOffset(dayOffset: Int, hour: Int, minute: Int, second: Int): Date {
        val currentTime = System.currentTimeMillis()
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = currentTime
        calendar.add(Calendar.DATE, dayOffset)
        with(calendar) {
            set(Calendar.HOUR_OF_DAY, hour)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, second)
            set(Calendar.MILLISECOND, if (second == 59) 999 else 0)
        }
        return calendar.time
    }

    /**
     * Filters: 0 has no bounds; 1 is anything up to the end of today; 2 is tomorrow only; 3 is
     * today through the seventh day after it; any other value is today only.
     */
    private fun startDateFromFilter(): Date? {
        val filter = prefs.timeFilter
        when (filter) {
            0, 1 -> // No constraint on start date
                return null
            2 -> // next day, with time set to 00:00
                return dateWithOffset(1, 0, 0, 0)
            3 -> // starting today with time set to 00:00
                return dateWithOffset(0, 0, 0, 0)
        }
        // today, with time set to 00:00
        return dateWithOffset(0, 0, 0, 0)
    }

    /**
     * Must keep the same filter numbering as startDateFromFilter, or the date range will not match
     * the chosen filter.
     */
    private fun endDateFromFilter(): Date? {
        val filter = prefs.timeFilter
        when (filter) {
            0 -> // No constraint on end date
                return null
            1 -> // end of today
                return dateWithOffset(0, 23, 59, 59)
            2 -> // end of tomorrow
                return dateWithOffset(1, 23, 59, 59)
            3 -> // end of the day a week from today
                return dateWithOffset(7, 23, 59, 59)
        }
        // end of today
        return dateWithOffset(0, 23, 59, 59)
    }
}
