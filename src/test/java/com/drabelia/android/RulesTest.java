/*
 * Tests the rules the jobs depend on, using model objects built in memory. It covers operating
 * hours taken from preferences, when a job may be edited or rescheduled or have a step
 * un-completed, which workers hold given tags at a given time, and completing the next step
 * together with its queued completion. Before each test, App's prefs helper, the DB instance and
 * WorkManager's default instances are cleared by reflection, and WorkManager is initialised with
 * an executor that drops every task, so enqueued work is recorded but never run. The helpers at,
 * hours and during set up times and preferences; job, tagging and worker build models. Only the
 * StepCompleter test writes to the database.
 */
package com.drabelia.android;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobDependency;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StepCompleter;
import com.drabelia.android.util.TagUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The rules the jobs rest on, on model objects built here (no server). */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private static final long HOUR = 3600_000L;
    private PrefsHelper prefs;

    @Before
    public void freshInstall() throws Exception {
        // The app's statics outlive a test (see SyncTest.freshProcess): this test's App builds its own.
        for (String[] f : new String[][] {{"com.drabelia.android.App", "prefsHelper"}, {"com.drabelia.android.db.DB", "instance"},
                {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"}, {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            // A static field is set with a null receiver. The next App.prefs() or database access
            // then builds a new instance.
            field.set(null, null);
        }
        // StepCompleter queues a send-only sync: WorkManager takes the request, but runs no worker here.
        WorkManager.initialize(App.get(), new Configuration.Builder().setExecutor(command -> { }).build());
        prefs = App.prefs();
    }

    // ---- OperatingHoursHelper ----------------------------------------------------------------

    /** A moment in the week of Monday 2 March 2026. */
    private static Calendar at(int dayOfWeek, int hour, int minute) {
        // The base day is a Monday, and adding (dayOfWeek + 5) % 7 days reaches the wanted day of
        // the same week: MONDAY (2) adds 0, SATURDAY (7) adds 5 and SUNDAY (1) adds 6, so Sunday
        // falls at the end of the week.
        Calendar c = new GregorianCalendar(2026, Calendar.MARCH, 2, hour, minute);
        c.add(Calendar.DAY_OF_MONTH, (dayOfWeek + 5) % 7);
        // Confirms the arithmetic, and that the base day really is a Monday.
        assertEquals(dayOfWeek, c.get(Calendar.DAY_OF_WEEK));
        return c;
    }

    private static Date weekLater(Calendar c) {
        // Moves the given calendar itself forward seven days before returning its time. It is used
        // where the next event falls in the following week.
        c.add(Calendar.DAY_OF_MONTH, 7);
        return c.getTime();
    }

    /**
     * Writes start, end and all-day to the default shared preferences under the PrefsHelper keys,
     * then the day flags through PrefsHelper, Monday first.
     */
    private void hours(String start, String end, boolean allDay, boolean... mondayToSunday) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(App.get()).edit()
                .putString(PrefsHelper.OP_START_TIME, start).putString(PrefsHelper.OP_END_TIME, end)
                .putBoolean(PrefsHelper.OP_ALL_DAY, allDay);
        // commit writes synchronously, so the checks right after see the new values.
        editor.commit();
        boolean[] d = mondayToSunday;
        // Fewer than seven flags throws ArrayIndexOutOfBoundsException.
        prefs.setOperatingDays(d[0], d[1], d[2], d[3], d[4], d[5], d[6]);
    }

    private boolean during(int dayOfWeek, int hour, int minute) {
        return OperatingHoursHelper.isDuringOperatingHours(at(dayOfWeek, hour, minute), prefs);
    }

    @Test
    public void operatingHours() {
        // Weekdays 08:00-17:00: start inclusive, end exclusive, weekend out.
        hours("08:00", "17:00", false, true, true, true, true, true, false, false);
        assertTrue(during(Calendar.MONDAY, 8, 0));
        assertTrue(during(Calendar.FRIDAY, 16, 59));
        assertFalse(during(Calendar.MONDAY, 7, 59));
        assertFalse(during(Calendar.WEDNESDAY, 17, 0));
        assertFalse(during(Calendar.SATURDAY, 10, 0));
        assertFalse(during(Calendar.SUNDAY, 10, 0));
        // The next change: the end of today's hours, or across the weekend to Monday's start.
        assertEquals(at(Calendar.MONDAY, 17, 0).getTime(),
                OperatingHoursHelper.calculateNextEvent(at(Calendar.MONDAY, 12, 0), prefs).at.getTime());
        // Monday 17:30 is past closing, so the next event is Tuesday's 08:00 opening.
        assertEquals(at(Calendar.TUESDAY, 8, 0).getTime(),
                OperatingHoursHelper.calculateNextEvent(at(Calendar.MONDAY, 17, 30), prefs).at.getTime());
        // From Friday 18:00, Saturday and Sunday are off, so the next opening is the following
        // Monday, a week after the base Monday.
        assertEquals(weekLater(at(Calendar.MONDAY, 8, 0)),
                OperatingHoursHelper.calculateNextEvent(at(Calendar.FRIDAY, 18, 0), prefs).at.getTime());

        // Overnight 22:00-06:00 on Fridays: the early hours of Saturday belong to Friday.
        hours("22:00", "06:00", false, false, false, false, false, true, false, false);
        assertTrue(during(Calendar.FRIDAY, 23, 0));
        // Saturday 05:59 falls before the 06:00 end of Friday's shift, so it counts as during.
        // Friday 05:00 would belong to Thursday's shift, and Thursday is off.
        assertTrue(during(Calendar.SATURDAY, 5, 59));
        assertFalse(during(Calendar.SATURDAY, 6, 0));
        assertFalse(during(Calendar.FRIDAY, 5, 0));
        // Saturday 23:00 would start a Saturday shift, and Saturday is off.
        assertFalse(during(Calendar.SATURDAY, 23, 0));

        // All day on Sundays ignores the times.
        hours("08:00", "17:00", true, false, false, false, false, false, false, true);
        assertTrue(during(Calendar.SUNDAY, 3, 0));
        assertTrue(during(Calendar.SUNDAY, 23, 59));
        assertFalse(during(Calendar.MONDAY, 12, 0));
        // From Sunday noon, the next change is midnight ending Sunday, that is the start of the
        // following Monday.
        assertEquals(weekLater(at(Calendar.MONDAY, 0, 0)),
                OperatingHoursHelper.calculateNextEvent(at(Calendar.SUNDAY, 12, 0), prefs).at.getTime());

        // Every day all day never changes: no next event.
        hours("08:00", "17:00", true, true, true, true, true, true, true, true);
        assertNull(OperatingHoursHelper.calculateNextEvent(at(Calendar.WEDNESDAY, 12, 0), prefs));
    }

    // ---- JobStateChecker ---------------------------------------------------------------------

    private static Job job(long id, int stepCount, int completed) {
        // Builds an accepted job with stepCount steps ordered from 1. Remote ids are id*10+i, so
        // job 1003's second step is 10031. The first completed steps are marked done.
        Job job = new Job();
        job._id = id;
        job.confirmation = Job.CONFIRMATION_STATE_ACCEPTED;
        job.steps = new ArrayList<>();
        for (int i = 0; i < stepCount; i++) {
            Step step = new Step();
            step.remote_id = id * 10 + i;
            step.order = i + 1;
            step.name = "Step " + (i + 1);
            step.job = job;
            // Earlier steps are stamped earlier: with 3 steps and 2 done, step 0 is at now minus
            // 3h and step 1 at now minus 2h.
            if (i < completed) step.completed_at = new Date(System.currentTimeMillis() - (stepCount - i) * HOUR);
            job.steps.add(step);
        }
        return job;
    }

    private static Set<String> perms(String... names) {
        return new HashSet<>(Arrays.asList(names));
    }

    @Test
    public void jobState() {
        Set<String> confirming = perms(UserSession.PERMISSION_CONFIRM);
        // Both the stored permissions and the set passed to jobIsEditable hold only the confirm
        // permission, which makes acceptance a requirement.
        prefs.setUserPermissions(new ArrayList<>(confirming));

        // Editable: an accepted job; not a canceled one, a completed quote, one waiting on another job,
        // or (when workers confirm their jobs) one not yet accepted.
        assertTrue(JobStateChecker.jobIsEditable(job(1, 2, 0), confirming));
        Job canceled = job(2, 2, 0);
        canceled.is_canceled = true;
        assertFalse(JobStateChecker.jobIsEditable(canceled, confirming));
        Job quote = job(3, 2, 2);
        quote.is_quote = true;
        assertFalse(JobStateChecker.jobIsEditable(quote, confirming));
        // Reopening a single step makes the quote editable again, so only a fully completed quote
        // is locked.
        quote.steps.iterator().next().completed_at = null;
        assertTrue("an open quote", JobStateChecker.jobIsEditable(quote, confirming));
        Job waiting = job(4, 2, 0);
        JobDependency dependency = new JobDependency();
        // A dependency not marked complete blocks editing, and marking it complete lifts the
        // block.
        waiting.depends_on = Collections.singletonList(dependency);
        assertFalse(JobStateChecker.jobIsEditable(waiting, confirming));
        dependency.is_complete = true;
        assertTrue(JobStateChecker.jobIsEditable(waiting, confirming));
        Job pending = job(5, 2, 0);
        pending.confirmation = Job.CONFIRMATION_STATE_PENDING;
        assertFalse(JobStateChecker.jobIsEditable(pending, confirming));
        // With an empty permission set acceptance is not required, so a pending job is editable.
        assertTrue("no confirming asked", JobStateChecker.jobIsEditable(pending, perms()));

        // Reschedule: needs edit_job, and a job neither started nor canceled.
        Set<String> editing = perms(UserSession.PERMISSION_WORKER_EDIT_JOB);
        assertTrue(JobStateChecker.workerCanRescheduleJob(editing, job(6, 2, 0)));
        assertFalse(JobStateChecker.workerCanRescheduleJob(perms(), job(6, 2, 0)));
        // One completed step already counts as started.
        assertFalse(JobStateChecker.workerCanRescheduleJob(editing, job(7, 2, 1)));
        assertFalse(JobStateChecker.workerCanRescheduleJob(editing, canceled));

        // Un-complete: only the last completed step, and not while the job is paused or not accepted.
        Job started = job(8, 3, 2);
        // Steps 0 and 1 are done, so only index 1, the last completed step, can be undone. Index 2
        // is not done, and index 0 has a later completed step.
        assertTrue(JobStateChecker.stepCanBeUncompleted(started, 1));
        assertFalse(JobStateChecker.stepCanBeUncompleted(started, 0));
        assertFalse(JobStateChecker.stepCanBeUncompleted(started, 2));
        assertFalse("no step done", JobStateChecker.stepCanBeUncompleted(job(9, 3, 0), -1));
        started.is_paused = true;
        assertFalse(JobStateChecker.stepCanBeUncompleted(started, 1));
        // While the job is paused, getIncompleteReason must give a reason.
        assertNotNull(JobStateChecker.getIncompleteReason(started, App.get()));
        started.is_paused = false;
        started.confirmation = Job.CONFIRMATION_STATE_DECLINED;
        assertFalse(JobStateChecker.stepCanBeUncompleted(started, 1));
    }

    // ---- TagUtil -----------------------------------------------------------------------------

    private static WorkerTagging tagging(long tagId, Date from, Date until) {
        // The test relies on null bounds matching any time, as tag 1 of worker 11 shows.
        WorkerTagging t = new WorkerTagging();
        t.tag_id = tagId;
        t.valid_from = from;
        t.valid_until = until;
        return t;
    }

    private static Worker worker(long id, WorkerTagging... tags) {
        Worker w = new Worker();
        w.id = id;
        w.name = "Worker " + id;
        w.tags = new ArrayList<>(Arrays.asList(tags));
        return w;
    }

    @Test
    public void workersMatchingTagsAtATime() {
        long now = System.currentTimeMillis();
        // Tag 2 of worker 11 is valid from a month ago to a month ahead, while worker 12 holds tag
        // 2 only.
        Date lastMonth = new Date(now - 30 * 24 * HOUR), nextMonth = new Date(now + 30 * 24 * HOUR);
        Worker licensed = worker(11, tagging(1, null, null), tagging(2, lastMonth, nextMonth));
        Worker forkliftOnly = worker(12, tagging(2, null, null));
        // The NO_WORKER_ID entry appears in every result below, and results keep the order of the
        // input list.
        Worker nobody = worker(Worker.NO_WORKER_ID);
        List<Worker> all = Arrays.asList(nobody, licensed, forkliftOnly);
        List<Long> both = Arrays.asList(1L, 2L);

        assertEquals(Arrays.asList(nobody, licensed), TagUtil.findMatchingWorkers(all, both, new Date(now)));
        // Sixty days on, worker 11's tag 2 has lapsed, and worker 12 lacks tag 1.
        assertEquals("licence lapsed by then", Collections.singletonList(nobody),
                TagUtil.findMatchingWorkers(all, both, new Date(now + 60 * 24 * HOUR)));
        // With a null time, worker 11's dated tag 2 still matches, so the validity dates are not
        // checked.
        assertEquals(Arrays.asList(nobody, licensed, forkliftOnly),
                TagUtil.findMatchingWorkers(all, Collections.singletonList(2L), null));
        assertEquals("no tags asked", all, TagUtil.findMatchingWorkers(all, Collections.emptyList(), null));
        // valid_from is inclusive: the exact start time matches, and one millisecond earlier does
        // not.
        assertTrue(TagUtil.workerHasTagsAtTime(licensed, both, lastMonth));
        assertFalse(TagUtil.workerHasTagsAtTime(licensed, both, new Date(lastMonth.getTime() - 1)));
    }

    // ---- StepCompleter -----------------------------------------------------------------------

    @Test
    public void completesTheNextStepOnly() throws Exception {
        // Job 1003 has three steps with the first done. The job and its steps are stored so that
        // StepCompleter works on the persisted rows.
        Job job = job(1003, 3, 1);
        Daos.get(Job.class).create(job);
        for (Step step : job.steps) Daos.get(Step.class).create(step);
        Job stored = Daos.get(Job.class).queryForId(1003L);

        // With a null second argument, the call completes step index 1, queues one StepCompletion
        // for step 10031 and enqueues the unique sendOnly work, which the no-op executor never
        // runs.
        assertTrue(StepCompleter.completeNextStep(stored, null));
        List<Step> steps = new ArrayList<>(Daos.get(Job.class).queryForId(1003L).steps);
        assertNotNull(steps.get(1).completed_at);
        assertNull(steps.get(2).completed_at);
        List<StepCompletion> queued = Daos.get(StepCompletion.class).queryForAll();
        assertEquals(1, queued.size());
        assertEquals(10031, queued.get(0).step_id);
        assertEquals(1003L, (long) queued.get(0).job_id);
        assertFalse(WorkManager.getInstance(App.get()).getWorkInfosForUniqueWork("sync:sendOnly").get().isEmpty());

        // Paused: refused; all done: nothing left to complete, nothing queued.
        stored = Daos.get(Job.class).queryForId(1003L);
        stored.is_paused = true;
        assertFalse(StepCompleter.completeNextStep(stored, null));
        stored.is_paused = false;
        // Completes the third step. The next call finds no step left and returns false, leaving
        // two queued completions in all.
        assertTrue(StepCompleter.completeNextStep(stored, null));
        assertFalse(StepCompleter.completeNextStep(stored, null));
        assertEquals(2, Daos.get(StepCompletion.class).countOf());
    }
}
