/*
 * Each test may first edit the server's JSON state under its lock, then log in with loggedIn and
 * drive the app's screens with Robolectric through taps, menu items, dialog buttons and looper
 * idling. It then reads back what the server received: jobs with an id of 10000 or more count as
 * created by the device. Robolectric only records the activities a screen starts, so next checks
 * the recorded intent and start opens it. The helpers at the bottom find rows and fields by their
 * text or label. mainScreen is set by loggedIn and reused where a test pauses and resumes the job
 * list.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.ui.HazardsDisabledFragment;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.JobEditorFragment;
import com.drabelia.android.ui.jobcreator.OfflineJobActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stub.server.StandInServer;

/** New jobs, quotes and incidents made on the device from the stand-in's templates. */
public class CreateJobTest extends AppRun {

    /**
     * The job list's button, "Job", the template "Standard service"; customer and asset from the local
     * lists, the template's group, a worker holding the template's tag, the duration, a field; done
     * posts it, and the next sync brings the new job back.
     */
    @Test
    public void createsAJobFromATemplate() throws Exception {
        // Edits are made under the same lock newJobs takes, so they are never interleaved with a
        // read of the server's state.
        synchronized (server.state()) {
            // Alex picks customers from the local list (no remote search); the template needs tag 1 (Alex only).
            server.worker(ALEX).getAsJsonArray("permissions").remove(new com.google.gson.JsonPrimitive("mobile_customer_search"));
            // Tag 1 on template 9001 limits the worker spinner below to the workers who hold that
            // tag.
            server.job(9001).add("tags", JsonParser.parseString("[1]"));
        }
        MainActivity main = loggedIn();
        CreateJobActivity create = newJob(main);
        View form = create.getSupportFragmentManager().findFragmentByTag("edit_job_fragment").getView();
        form.findViewById(R.id.new_job_customer_search_button).performClick();
        idle();
        Fragment customers = create.getSupportFragmentManager().findFragmentByTag("customer_selector");
        clickRow(customers.getView().findViewById(R.id.customer_list_dialog_fragment_list_view), "Harbour Cafe");
        assertEquals("Harbour Cafe", ((TextView) form.findViewById(R.id.new_job_customer_name)).getText().toString());
        form.findViewById(R.id.new_job_select_asset_button).performClick();
        idle();
        Fragment assets = create.getSupportFragmentManager().findFragmentByTag("asset_selector");
        clickRow(assets.getView().findViewById(R.id.select_asset_list), "Espresso machine EM-2");
        assertEquals("Espresso machine EM-2", ((TextView) form.findViewById(R.id.new_job_asset_name)).getText().toString());

        Spinner groups = form.findViewById(R.id.new_job_group_spinner);
        assertEquals("the template's group", "North crew", ((Group) groups.getSelectedItem()).name);
        Spinner workers = form.findViewById(R.id.new_job_worker_spinner);
        // Only two entries remain, ids -1 and 11. The worker is then picked by the position of 11.
        assertEquals("only workers with the template's tag", "[-1, 11]", ids(workers).toString());
        select(workers, ids(workers).indexOf(11L));

        form.findViewById(R.id.new_job_duration_button).performClick();
        // The latest dialog is the time picker the duration button just opened. 2 h 15 min becomes
        // planned_duration 2*3600 + 15*60 = 8100 seconds, as checked below.
        TimePickerDialog duration = (TimePickerDialog) ShadowDialog.getLatestDialog();
        duration.updateTime(2, 15);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(form, "Fault description", "Grinder jammed");

        // Done opens a choice dialog. Its positive button is "Create another" and its negative
        // button finishes, as used here.
        shadowOf(create).clickMenuItem(R.id.menu_job_editor_done);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // "Done"
        idle();
        assertTrue(create.isFinishing());

        // Sending is asynchronous, so the test waits for the server to hold exactly one new job
        // before reading it.
        waitFor("the new job on the stand-in", () -> newJobs().size() == 1);
        JsonObject job = newJobs().get(0);
        // 201, 301, 11 and group 31 are the ids of the customer, asset, worker and group picked on
        // the form above.
        assertEquals(201, job.get("customer_id").getAsLong());
        assertEquals(301, job.get("asset_id").getAsLong());
        assertEquals(11, job.get("user_id").getAsLong());
        assertEquals("[31]", job.get("group_ids").toString());
        assertEquals(2 * 3600 + 15 * 60, job.get("planned_duration").getAsInt());
        assertEquals("Grinder jammed", value(job, "Fault description"));
        // The local NewJob row disappears once the job has been sent.
        waitFor("the unsent job to leave the device", () -> count(NewJob.class) == 0);

        // The next sync (drawer: Sync) brings the new job into the worker's list.
        long id = job.get("id").getAsLong();
        // Kept as a Runnable so the same drawer action runs once now and can also be handed to
        // waitFor.
        Runnable sync = () -> ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_sync, 0);
        sync.run();
        waitFor("the new job on the device", () -> stored(Job.class, id), sync);
    }

    /** For an account that searches customers and assets on the server: what is typed finds them there, and the picks fill the form. */
    @Test
    public void picksCustomerAndAssetFromTheServersSearch() throws Exception {
        synchronized (server.state()) {
            // With asset sync disabled, the asset button opens the remote search (fragment
            // "asset_remote_search").
            server.worker(ALEX).getAsJsonArray("permissions").add("mobile_asset_sync_disabled");
        }
        CreateJobActivity create = newJob(loggedIn());
        View form = create.getSupportFragmentManager().findFragmentByTag("edit_job_fragment").getView();

        form.findViewById(R.id.new_job_customer_search_button).performClick();
        idle();
        View customers = create.getSupportFragmentManager().findFragmentByTag("customer_remote_search").getView();
        // search types the query and waits until exactly one result row shows, so each query must
        // match a single record.
        AdapterView<?> found = search(customers.findViewById(R.id.customer_list_search_dialog), "harbour", customers.findViewById(R.id.customer_list_dialog_fragment_list_view));
        clickRow(found, "Harbour Cafe");
        assertEquals("Harbour Cafe", ((TextView) form.findViewById(R.id.new_job_customer_name)).getText().toString());
        // A customer picked from the server's results is also written to the local database.
        assertTrue("kept on the device", stored(com.drabelia.android.model.Customer.class, 201L));

        form.findViewById(R.id.new_job_select_asset_button).performClick();
        idle();
        View assets = create.getSupportFragmentManager().findFragmentByTag("asset_remote_search").getView();
        found = search(assets.findViewById(R.id.asset_list_search_dialog), "dental", assets.findViewById(R.id.asset_list_dialog_fragment_list_view));
        clickRow(found, "Dental compressor DC-40");
        assertEquals("Dental compressor DC-40", ((TextView) form.findViewById(R.id.new_job_asset_name)).getText().toString());
        // Picking the asset replaces the customer chosen before with the asset's own customer.
        assertEquals("the asset's customer", "Greenlane Dental", ((TextView) form.findViewById(R.id.new_job_customer_name)).getText().toString());

        // Done, "Create another" (the asset stays on the form), Done again: both jobs go with the asset.
        shadowOf(create).clickMenuItem(R.id.menu_job_editor_done);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(create).clickMenuItem(R.id.menu_job_editor_done);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor("both jobs on the stand-in", () -> newJobs().size() == 2);
        // String.valueOf prints the element's JSON text, so a number 302 passes and a string "302"
        // (printed with quotes) fails.
        for (JsonObject job : newJobs()) assertEquals("302", String.valueOf(job.get("asset_id")));
    }

    /**
     * A job whose hazards the worker may not change shows the disabled H&S tab; "Report
     * incident" there, the incident template, a field; the incident goes to the stand-in with the
     * template's hazard, the customer of the job and that job as its parent.
     */
    @Test
    public void reportsAnIncidentFromAJob() throws Exception {
        synchronized (server.state()) {
            // Job 1003 gets a hazard so the H&S tab has one. Template 9003 gets the hazard with an
            // "Area" field that the incident must carry to the server.
            server.job(1003).add("hazards", JsonParser.parseString("[{\"id\": 7001, \"uuid\": \"hz-1003\", \"description\": \"Heavy lifting\", \"fields\": [], \"custom_fields\": []}]"));
            server.job(9003).add("hazards", JsonParser.parseString(
                    "[{\"id\": 7002, \"uuid\": \"hz-9003\", \"description\": \"Slippery floor\", \"custom_fields\": [],"
                            + " \"fields\": [{\"id\": 7003, \"uuid\": \"hz-9003-f\", \"label\": \"Area\", \"type\": \"text\", \"value\": \"Workshop\", \"order\": 1}]}]"));
        }
        MainActivity main = loggedIn();
        // The hazard's id is a string uuid, so stored checks it through Daos.getStringId.
        waitFor("job 1003's hazard", () -> stored(Hazard.class, "hz-1003"));
        JobDetailsActivity details = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(main, 1003L, false, null));
        HazardsDisabledFragment tab = openTab(details, details.getString(R.string.job_tab_health_and_safety), HazardsDisabledFragment.class);
        assertTrue(Screens.text(tab.getView()).contains("not enabled"));

        tab.getView().findViewById(R.id.hs_button_report_incident).performClick();
        idle();
        // The template picker is a child fragment of the tab, not of the activity.
        Fragment picker = tab.getChildFragmentManager().findFragmentByTag("HazardsFragment.SelectIncidentTemplate");
        clickRow(picker.getView().findViewById(R.id.select_template_list), "Incident report");
        CreateJobActivity create = start(CreateJobActivity.class, next(details, CreateJobActivity.class));
        JobEditorFragment editor = (JobEditorFragment) create.getSupportFragmentManager().findFragmentByTag("edit_job_fragment");
        assertEquals("Kauri Motors", ((TextView) editor.getView().findViewById(R.id.new_job_customer_name)).getText().toString());
        type(editor.getView(), "What happened", "Oil on the floor");
        shadowOf(create).clickMenuItem(R.id.menu_job_editor_done);
        idle();
        // Unlike a job, an incident gets no "Create another" dialog: Done saves and closes at
        // once.
        assertTrue("an incident is saved at once", create.isFinishing());

        waitFor("the incident on the stand-in", () -> newJobs().size() == 1);
        JsonObject incident = newJobs().get(0);
        assertTrue(incident.get("is_incident").getAsBoolean());
        // The parent is the job the report started from (1003), and the customer (203) is that
        // job's customer.
        assertEquals(1003, incident.get("parent_job_id").getAsLong());
        assertEquals(203, incident.get("customer_id").getAsLong());
        assertEquals("Oil on the floor", value(incident, "What happened"));
        JsonObject hazard = incident.getAsJsonArray("hazards").get(0).getAsJsonObject();
        assertEquals("Slippery floor", hazard.get("description").getAsString());
        assertEquals("Workshop", hazard.getAsJsonArray("fields").get(0).getAsJsonObject().get("value").getAsString());
    }

    /**
     * Two jobs made while the server can't be reached wait on the device; in "Unsent jobs"
     * one is edited and the other deleted, and nothing goes out while the screen is open; once it
     * closes, the edited one is sent.
     */
    @Test
    public void keepsUnsentJobsWhileTheirScreenIsOpen() throws Exception {
        MainActivity main = loggedIn();
        waitFor("the jobs list's template counts", () -> main.findViewById(R.id.job_list_fab).isShown());
        // the first sync's end may still show the server's alert messages: let it come first
        waitFor("the first sync to end", () -> !com.drabelia.android.api.SyncState.isSyncRunning());
        idle();
        // The port is kept so the server can come back later on the address the app already uses.
        int port = server.port();
        server.stop(); // no connection

        main.findViewById(R.id.job_list_fab).performClick();
        idle();
        clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class), "Quote");
        clickRow(main.getSupportFragmentManager().findFragmentByTag("tag_select_template").getView()
                .findViewById(R.id.select_template_list), "Site quote");
        CreateJobActivity create = start(CreateJobActivity.class, next(main, CreateJobActivity.class));
        View form = ((JobEditorFragment) create.getSupportFragmentManager().findFragmentByTag("edit_job_fragment")).getView();
        type(form, "Scope of work", "First draft");
        shadowOf(create).clickMenuItem(R.id.menu_job_editor_done);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // "Create another"
        idle();
        // After "Create another", the same form view stays on screen and is typed into again.
        type(form, "Scope of work", "Second draft");
        shadowOf(create).clickMenuItem(R.id.menu_job_editor_done);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // With the server stopped, both drafts stay on the device as NewJob rows.
        assertEquals(2, count(NewJob.class));

        // Pausing and resuming the main screen makes it refresh the drawer, which then shows the
        // unsent-jobs entry.
        mainScreen.pause().resume(); // back on the job list: the drawer now offers the unsent jobs
        waitFor("the drawer's unsent jobs", () -> ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_offline_jobs).isVisible());
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_offline_jobs, 0);
        // Robolectric does not pause the old screen when another is opened, so this is done by
        // hand before building the unsent-jobs screen.
        mainScreen.pause();
        ActivityController<OfflineJobActivity> screen = Robolectric.buildActivity(OfflineJobActivity.class, next(main, OfflineJobActivity.class)).setup();
        OfflineJobActivity offline = screen.get();
        // The server returns while the unsent-jobs screen is open. The check further down shows
        // that nothing is sent until that screen closes.
        server = StandInServer.start(port); // the connection is back
        AdapterView<?> list = offline.findViewById(R.id.select_offline_job_list);
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 is the second draft, going by the order the list shows.
        clickRow(list, 1); // the second draft: edit it
        View editForm = offline.getSupportFragmentManager().findFragmentByTag("edit_job_fragment").getView();
        assertEquals("Second draft", field(editForm, "Scope of work").getText().toString());
        type(editForm, "Scope of work", "Final scope");
        // Back saves the edit and returns to the list, whose view is then fetched again.
        offline.onBackPressed();
        idle();
        list = offline.findViewById(R.id.select_offline_job_list);
        // Row 0 is built straight from the adapter to reach its delete button.
        View first = list.getAdapter().getView(0, null, (ViewGroup) list);
        first.findViewById(R.id.unsent_job_delete_button).performClick(); // the first draft: delete it
        idle();
        assertEquals(1, count(NewJob.class));

        // The calendar opens an unsent job on a screen of its own: a duration picked there across a pause is kept.
        OfflineJobActivity.startWithExistingJob(offline, list.getAdapter().getItemId(0));
        ActivityController<OfflineJobActivity> single = Robolectric.buildActivity(OfflineJobActivity.class, next(offline, OfflineJobActivity.class)).setup();
        single.get().getSupportFragmentManager().findFragmentByTag("edit_job_fragment").getView().findViewById(R.id.new_job_duration_button).performClick();
        // The screen is paused and resumed while the picker is open. The picker must still be
        // there, and its value must still be saved.
        single.pause().resume(); // e.g. the screen goes off and on with the picker open
        idle();
        TimePickerDialog duration = (TimePickerDialog) ShadowDialog.getLatestDialog();
        duration.updateTime(2, 15);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        single.get().onBackPressed(); // saves and closes
        idle();
        assertTrue(single.get().isFinishing());

        // The wait itself gives the send timer the chance to fire if sending were not held back.
        long until = System.currentTimeMillis() + 12000; // longer than the app's 8 s send interval
        waitFor("the send interval", () -> System.currentTimeMillis() > until);
        assertEquals("nothing sent while the screen is open", 0, newJobs().size());

        // Closing the unsent-jobs screen and resuming the job list lets sending start again.
        screen.pause().stop().destroy();
        mainScreen.resume(); // back on the job list
        waitFor("the edited job on the stand-in", () -> newJobs().size() == 1);
        assertEquals("Final scope", value(newJobs().get(0), "Scope of work"));
        // The duration picked across the pause arrives as 8100 seconds, and the job is still sent
        // as a quote.
        assertEquals(2 * 3600 + 15 * 60, newJobs().get(0).get("planned_duration").getAsInt());
        assertTrue(newJobs().get(0).get("is_quote").getAsBoolean());
    }

    // ---- helpers ----

    /** The job list's button, "Job", the template "Standard service": the editor it opens. */
    CreateJobActivity newJob(MainActivity main) {
        // The button is only tapped once it is shown, because before the first sync finishes it
        // may still be hidden.
        waitFor("the create button", () -> main.findViewById(R.id.job_list_fab).isShown());
        main.findViewById(R.id.job_list_fab).performClick();
        idle();
        clickRow(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AdapterView.class), "Job");
        Fragment picker = main.getSupportFragmentManager().findFragmentByTag("tag_select_template");
        clickRow(picker.getView().findViewById(R.id.select_template_list), "Standard service");
        return start(CreateJobActivity.class, next(main, CreateJobActivity.class));
    }

    /** Types into a search box, lets the typing pause pass, and waits for the server's results in the list. */
    static AdapterView<?> search(EditText box, String text, AdapterView<?> results) {
        box.setText(text);
        // idleFor moves the main looper's clock one second forward, past the pause the search
        // waits for after typing, so the query actually goes out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        waitFor("the server's results", () -> results.getAdapter().getCount() == 1);
        return results;
    }

    ActivityController<MainActivity> mainScreen;

    /** Logs in as Alex and waits on the job list until the first sync has brought jobs and templates. */
    MainActivity loggedIn() throws Exception {
        // setup runs create, start and resume. The controller is kept in mainScreen for later
        // pause and resume calls.
        mainScreen = Robolectric.buildActivity(MainActivity.class, logIn(ALEX, ALEX_PASSWORD)).setup();
        // Ready means more than three jobs stored and job 9003 among them.
        waitFor("the first sync", () -> count(Job.class) > 3 && stored(Job.class, 9003L));
        return mainScreen.get();
    }

    static boolean stored(Class<?> type, Object id) {
        try {
            // String ids go through the string-id DAO and every other id is cast to Long. An int
            // such as 1003 would throw ClassCastException and read as false, hence the L suffixes
            // at the call sites. Any exception reads as not stored, so the method can be polled.
            return id instanceof String ? Daos.getStringId((Class<Object>) type).idExists((String) id) : Daos.get((Class<Object>) type).idExists((Long) id);
        } catch (Exception e) {
            return false;
        }
    }

    /** Jobs the stand-in holds that it did not start with. */
    List<JsonObject> newJobs() {
        List<JsonObject> jobs = new ArrayList<>();
        synchronized (server.state()) {
            for (JsonElement j : server.state().getAsJsonArray("jobs")) {
                // deepCopy hands back objects that are no longer tied to the server's state once
                // the lock is released.
                if (j.getAsJsonObject().get("id").getAsLong() >= 10000) jobs.add(j.getAsJsonObject().deepCopy());
            }
        }
        return jobs;
    }

    static String value(JsonObject job, String label) {
        for (JsonElement f : job.getAsJsonArray("custom_fields")) {
            JsonObject o = f.getAsJsonObject();
            // The first field with the label wins. A missing or JSON-null value, or a label that
            // is not found, gives null.
            if (label.equals(o.get("label").getAsString())) return o.has("value") && !o.get("value").isJsonNull() ? o.get("value").getAsString() : null;
        }
        return null;
    }

    static Intent next(FragmentActivity from, Class<?> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Fails if the screen started nothing, or started something other than the expected
        // activity.
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static <T extends Fragment> T openTab(JobDetailsActivity details, String title, Class<T> type) {
        TabLayout tabs = details.findViewById(R.id.job_details_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Every tab whose text matches is selected. The idle that follows lets the fragment
            // transaction run before the search.
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle();
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the type that already has a view, so a fragment whose
            // view was not created yet is passed over.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the tab " + title);
    }

    /** The custom field of a job form with that label (its label view is tagged "label_" + the field's uuid). */
    static EditText field(View form, String label) {
        List<View> labels = new ArrayList<>();
        collect(form, labels);
        for (View v : labels) {
            // Label views carry the tag "label_" + uuid and the input carries the bare uuid. The
            // match is by exact text. A view with that tag that is not an EditText throws
            // ClassCastException at the return.
            if (v.getTag() instanceof String && ((String) v.getTag()).startsWith("label_") && label.contentEquals(((TextView) v).getText())) {
                return form.findViewWithTag(((String) v.getTag()).substring("label_".length()));
            }
        }
        throw new AssertionError("no field " + label + " in " + Screens.text(form));
    }

    static void type(View form, String label, String text) {
        field(form, label).setText(text);
    }

    static void collect(View v, List<View> out) {
        // EditText and Button are TextViews too, so they are collected. The label_ tag check above
        // sorts them out.
        if (v instanceof TextView) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first, the root included. Returns the first match, or null when there is none.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<Long> ids(Spinner spinner) {
        List<Long> ids = new ArrayList<>();
        // These are the adapter's item ids, not positions, so indexOf finds the position of an id.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) ids.add(spinner.getAdapter().getItemId(i));
        return ids;
    }

    /** Picks an entry of a spinner; the selection is reported once the spinner is laid out, as on a device. */
    static void select(Spinner spinner, int position) {
        // Switches Robolectric's spinner to real selection reporting. The property is never
        // cleared, so it stays on for the rest of the JVM.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner.setSelection(position);
        idle();
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    /** Taps the first row whose texts contain text. */
    static void clickRow(AdapterView<?> list, String text) {
        idle();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built afresh through getView with no view to reuse, and its text is
            // searched.
            if (Screens.text(adapter.getView(i, null, (ViewGroup) list)).contains(text)) {
                clickRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + Screens.text(list));
    }

    static void clickRow(AdapterView<?> list, int position) {
        idle();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        // The listeners receive a row view, its position and its item id, the same arguments as a
        // real tap.
        list.performItemClick(adapter.getView(position, null, (ViewGroup) list), position, adapter.getItemId(position));
        idle();
    }

    static long count(Class<?> type) {
        try {
            // Any exception counts as 0, which a wait for 0 cannot tell apart from an empty table.
            return Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    static void idle() {
        // idle runs every task already due on the main looper without moving its clock, unlike
        // idleFor in search.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
