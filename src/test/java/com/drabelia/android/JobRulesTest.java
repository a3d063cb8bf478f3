package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.widget.PopupMenu;


import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.util.JobStateChecker;
import com.drabelia.android.util.StepCompleter;
import com.drabelia.android.util.TagUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/** The rules and error paths the work on a job rests on: what may be declined, rescheduled, undone, reassigned, and the server's refusals. */
public class JobRulesTest extends AppRun {
    ActivityController<MainActivity> main;
    ActivityController<JobDetailsActivity> details;

    @Test
    public void aJobWithACompletedStepCannotBeDeclined() throws Exception {
        JobDetailsActivity screen = open(1001);
        screen.findViewById(R.id.job_details_options_button).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if ("Decline job".contentEquals(item.getTitle())) shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        }
        idle();
        assertEquals("This job cannot be declined because steps have been completed.",
                Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).split("\n")[0]);
        assertNull("no reason asked for", screen.getSupportFragmentManager().findFragmentByTag("reason_for_decline_fragment"));
        synchronized (server.state()) {
            assertEquals("accepted", server.job(1001).get("confirmation").getAsString());
            for (JsonElement r : server.requests()) {
                JsonObject request = r.getAsJsonObject();
                assertFalse("nothing sent for the job: " + request, request.get("method").getAsString().equals("PUT")
                        && request.get("path").getAsString().contains("/jobs/1001"));
            }
        }
    }

    @Test
    public void anOutOfOrderAnswerSendsTheMissingStepFirst() throws Exception {
        open(1001);
        synchronized (server.state()) {
            // The office undid the first step meanwhile; the app still holds it completed.
            step(server.job(1001), "Travel").remove("completed_at");
        }
        Job job = Daos.get(Job.class).queryForId(1001L);
        assertTrue(StepCompleter.completeNextStep(job, null));

        // The server refuses "On site" (422, "complete steps out of order ... '<Travel's id>'"); the handler
        // queues the app's completion of Travel, which goes out, and then "On site" goes through.
        waitFor("both steps completed on the server", () -> {
            synchronized (server.state()) {
                JsonObject j = server.job(1001);
                return step(j, "Travel").has("completed_at") && step(j, "On site").has("completed_at");
            }
        });
        waitFor("the queue empty", () -> count(StepCompletion.class) == 0);
        List<String> sent = new ArrayList<>();
        synchronized (server.state()) {
            String travel = step(server.job(1001), "Travel").get("id").getAsString();
            for (JsonElement r : server.requests()) {
                JsonObject request = r.getAsJsonObject();
                if (!request.get("path").getAsString().endsWith("/jobs/1001/complete_step.json")) continue;
                String stepId = request.getAsJsonObject("body").get("step_id").getAsString();
                sent.add((stepId.equals(travel) ? "Travel " : "On site ") + request.get("status").getAsInt());
            }
        }
        assertEquals(sent.toString(), "On site 422", sent.get(0));
        assertEquals(sent.toString(), "On site 200", sent.get(sent.size() - 1));
        assertTrue(sent.toString(), sent.indexOf("Travel 200") > 0);
    }

    @Test
    public void reschedulingNeedsEditJobAndAJobNotStarted() {
        Set<String> editor = Set.of("jobs", "edit_job"), worker = Set.of("jobs");
        Job fresh = job(false, false), started = job(true, false), canceled = job(false, false);
        canceled.is_canceled = true;

        assertTrue(JobStateChecker.workerCanRescheduleJob(editor, fresh));
        assertFalse(JobStateChecker.workerCanRescheduleJob(worker, fresh));
        assertFalse(JobStateChecker.workerCanRescheduleJob(editor, started));
        assertFalse(JobStateChecker.workerCanRescheduleJob(editor, canceled));
    }

    @Test
    public void onlyTheLastCompletedStepCanBeUndoneAndNotWhilePaused() {
        Job job = job(true, true);
        assertFalse("the first of two completed", JobStateChecker.stepCanBeUncompleted(job, 0));
        assertTrue("the last completed", JobStateChecker.stepCanBeUncompleted(job, 1));
        assertFalse("an open one", JobStateChecker.stepCanBeUncompleted(job, 2));
        job.is_paused = true;
        assertFalse(JobStateChecker.stepCanBeUncompleted(job, 1));
        assertEquals("This job is paused.", JobStateChecker.getIncompleteReason(job, App.get()));
    }

    @Test
    public void reassigningOffersOnlyWorkersHoldingTheJobsTagsAtItsTime() {
        Date now = new Date(), nextYear = new Date(now.getTime() + 400L * 24 * 3600 * 1000);
        Worker always = worker(1L, tag(2L, null, null)), thisYear = worker(2L, tag(2L, new Date(now.getTime() - 1000), new Date(now.getTime() + 300L * 24 * 3600 * 1000))),
                other = worker(3L, tag(1L, null, null));
        List<Worker> workers = List.of(always, thisYear, other);

        assertEquals(List.of(always, thisYear), TagUtil.findMatchingWorkers(workers, List.of(2L), now));
        assertEquals(List.of(always), TagUtil.findMatchingWorkers(workers, List.of(2L), nextYear));
        assertEquals(workers, TagUtil.findMatchingWorkers(workers, List.of(), now));
    }

    // ---- helpers -----------------------------------------------------------------------

    /** Logs in as Alex, waits for the first sync and opens the job's details. */
    JobDetailsActivity open(long jobId) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        main.setup();
        waitFor("the jobs", () -> count(Job.class) >= 5);
        main.pause().stop();
        details = Robolectric.buildActivity(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), jobId, false, ""));
        details.setup();
        idle();
        return details.get();
    }

    @After
    public void closeScreens() {
        closeAll(details, main);
    }

    static Job job(boolean... completed) {
        Job job = new Job();
        job.steps = new ArrayList<>();
        for (boolean done : completed) {
            Step step = new Step();
            step.order = job.steps.size();
            step.completed_at = done ? new Date() : null;
            job.steps.add(step);
        }
        Step open = new Step();
        open.order = job.steps.size();
        job.steps.add(open);
        job.confirmation = "accepted";
        return job;
    }

    static Worker worker(long id, WorkerTagging tagging) {
        Worker w = new Worker();
        w.id = id;
        w.tags = List.of(tagging);
        return w;
    }

    static WorkerTagging tag(long tagId, Date from, Date until) {
        WorkerTagging t = new WorkerTagging();
        t.tag_id = tagId;
        t.valid_from = from;
        t.valid_until = until;
        return t;
    }

    static JsonObject step(JsonObject job, String name) {
        for (JsonElement s : job.getAsJsonArray("steps")) if (name.equals(s.getAsJsonObject().get("name").getAsString())) return s.getAsJsonObject();
        throw new AssertionError("no step " + name);
    }

    @SuppressWarnings("unchecked")
    static long count(Class<?> type) {
        try {
            return Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return -1;
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
