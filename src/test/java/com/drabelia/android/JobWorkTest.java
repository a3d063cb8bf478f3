package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.JobListFragment2;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.adapter.JobRecyclerAdapter;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsFragment;
import com.drabelia.android.ui.jobdetail.JobNotesFragment;
import com.drabelia.android.ui.jobdetail.JobStepsFragment;
import com.drabelia.android.ui.jobdetail.MapTabFragment;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** The work on one job, as a worker does it from the job list, through the app's queue to the server stand-in. */
public class JobWorkTest extends AppRun {
    static final String SAM = "sam@drabelia.com", SAM_PASSWORD = "sam-pass-2";

    ActivityController<MainActivity> mainController;
    ActivityController<JobDetailsActivity> detailsController;
    MainActivity main;

    @Test
    public void opensAJobWithTheTabsItsJobAndPermissionsCallFor() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);
        // Fields, invoice and hazards for this job; messaging, invoice and H&S from Alex's permissions; no packaging.
        assertEquals(List.of("Details", "Steps", "Fields", "Invoice", "Messages", "Health & Safety", "Notes", "Map"), tabs(details));

        String shown = Screens.text(fragment(details, JobDetailsFragment.class).getView());
        for (String text : new String[] {"J-1001", "Steam wand leaking", "Harbour Cafe", "Gate code 4821. Ask for Mia.", "Step 2 of 3"}) {
            assertTrue(text + " in\n" + shown, shown.contains(text));
        }
        String steps = Screens.text(fragment(details, JobStepsFragment.class).getView());
        assertTrue(steps, steps.contains("1. Travel") && steps.contains("2. On site") && steps.contains("3. Complete"));

        // The delivery: packaging, but no invoice and no hazards.
        detailsController.pause().stop().destroy();
        detailsController = Robolectric.buildActivity(JobDetailsActivity.class, JobDetailsActivity.newIntent(main, 1003L, false, ""));
        JobDetailsActivity delivery = detailsController.setup().get();
        assertEquals(List.of("Details", "Steps", "Fields", "Messages", "Packaging", "Notes", "Map"), tabs(delivery));
        String packaging = Screens.text(fragment(delivery, com.drabelia.android.ui.jobdetail.PackagingFragment.class).getView());
        assertTrue(packaging, packaging.contains("3 Cartons") && packaging.contains("Hydraulic oil"));
    }

    static List<String> tabs(JobDetailsActivity details) {
        TabLayout tabs = details.findViewById(R.id.job_details_tab_layout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    @Test
    public void acceptsAJob() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1002);
        View bar = details.findViewById(R.id.job_details_accept_decline);
        assertEquals(View.VISIBLE, bar.getVisibility());
        details.findViewById(R.id.job_details_accept_button).performClick();

        waitForServerJob(1002, "accepted", job -> "accepted".equals(str(job, "confirmation")));
        waitFor("the job accepted here", () -> "accepted".equals(localJob(1002).confirmation));
        waitFor("the accept bar gone", () -> bar.getHeight() == 0 || bar.getVisibility() != View.VISIBLE);
    }

    @Test
    public void declinesAJobWithACannedReason() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1002);
        details.findViewById(R.id.job_details_decline_button).performClick();
        idle();
        DialogFragment reasons = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("reason_for_decline_fragment");
        ListView list = reasons.getView().findViewById(R.id.decline_select_reason_list);
        clickRow(list, "Not qualified for this job");

        waitForServerJob(1002, "declined with the reason", job -> "declined".equals(str(job, "confirmation"))
                && "Not qualified for this job".equals(str(job, "decline_reason")));
        waitFor("the details closed", details::isFinishing);
        assertEquals("declined", localJob(1002).confirmation);
        backToList();
        waitFor("the job gone from the list", () -> row(1002) == null);
    }

    @Test
    public void declinesAJobAfterConfirming() throws Exception {
        // Sam's account asks no reason for a decline: a plain confirmation.
        JobDetailsActivity details = openFromList(SAM, SAM_PASSWORD, 1101);
        option(details, "Decline job");
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.text(dialog.getWindow().getDecorView()).contains("Yes, decline"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitForServerJob(1101, "declined", job -> "declined".equals(str(job, "confirmation")));
        waitFor("the details closed", details::isFinishing);
        assertEquals("declined", localJob(1101).confirmation);
    }

    @Test
    public void completesTheNextStepFromTheDetails() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);
        View page = currentStepPage(details);
        assertTrue(Screens.text(page).contains("On site"));
        page.findViewById(R.id.job_details_complete_step_button).performClick();

        waitForServerJob(1001, "On site completed", job -> step(job, "On site").has("completed_at"));
        waitFor("the completion sent", () -> count(com.drabelia.android.model.StepCompletion.class) == 0);
        assertTrue(Screens.text(currentStepPage(details)).contains("Complete"));
    }

    @Test
    public void uncompletesTheLastCompletedStepWithALongPress() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);
        JobStepsFragment steps = fragment(details, JobStepsFragment.class);
        View travel = stepRow(steps, "1. Travel");
        assertTrue(Screens.text(travel).contains("Long press to undo"));
        travel.performLongClick();

        waitForServerJob(1001, "Travel not completed", job -> !step(job, "Travel").has("completed_at"));
        waitFor("the step open here", () -> stepOf(localJob(1001), "Travel").completed_at == null
                && count(com.drabelia.android.model.StepCompletion.class) == 0);
    }

    @Test
    public void pausesAndResumesAJob() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);
        option(details, "Pause job");
        waitForServerJob(1001, "paused", job -> job.has("is_paused") && job.get("is_paused").getAsBoolean());
        View banner = details.findViewById(R.id.job_details_paused_container);
        waitFor("the paused banner", () -> banner.getVisibility() == View.VISIBLE);

        details.findViewById(R.id.job_details_paused_button).performClick();
        waitForServerJob(1001, "resumed with a new work period", job -> !job.get("is_paused").getAsBoolean()
                && job.getAsJsonArray("periods").size() == 2);
        assertFalse(localJob(1001).is_paused);
    }

    @Test
    public void reschedulesAJobNotYetStarted() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1002);
        option(details, "Reschedule");
        DialogFragment editor = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("date_time_duration_editor");
        ListView rows = editor.getView().findViewById(R.id.dtp_list);
        rows.performItemClick(null, 0, 0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 2);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.getView().findViewById(R.id.dtp_button_done).performClick();

        waitForServerJob(1002, "moved two days on", job -> sameDay(job, "planned_start_at", day) && sameDay(job, "cell_point_date", day));
        Calendar local = Calendar.getInstance();
        local.setTime(localJob(1002).cell_point_date);
        assertEquals(day.get(Calendar.DAY_OF_YEAR), local.get(Calendar.DAY_OF_YEAR));
        assertEquals(14, local.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    public void reassignsAJobToAWorkerWithItsTags() throws Exception {
        synchronized (server.state()) {
            // The job asks for the forklift tag (2), which Sam holds.
            server.job(1002).add("tags", jsonArray(2));
        }
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1002);
        option(details, "Reassign");
        DialogFragment workers = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("select_worker_fragment");
        ListView list = workers.getView().findViewById(R.id.reassign_select_worker_list);
        assertEquals(1, list.getAdapter().getCount());
        clickRow(list, "Sam Fielder");

        waitForServerJob(1002, "assigned to Sam", job -> job.get("user_id").getAsLong() == 12);
        waitFor("the details closed", details::isFinishing);
        assertNull(localJob(1002));
        backToList();
        waitFor("the job gone from the list", () -> row(1002) == null && row(1001) != null);
    }

    @Test
    public void addsEditsAndDeletesANote() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);
        JobNotesFragment notes = fragment(details, JobNotesFragment.class);
        notes.getView().findViewById(R.id.job_notes_fab).performClick();
        saveNote(notes, "Needs a new gasket");
        waitForServerJob(1001, "the note added", job -> note(job, "Needs a new gasket") != null);
        waitFor("the note listed", () -> Screens.text(notes.getView()).contains("Needs a new gasket"));
        String uuid = str(note(server.job(1001), "Needs a new gasket"), "uuid");

        noteRow(notes, "Needs a new gasket").performClick();
        saveNote(notes, "Needs a new gasket and seal");
        waitForServerJob(1001, "the note changed", job -> note(job, "Needs a new gasket and seal") != null
                && uuid.equals(str(note(job, "Needs a new gasket and seal"), "uuid")));

        waitFor("the changed note listed", () -> noteRow(notes, "Needs a new gasket and seal") != null);
        noteRow(notes, "Needs a new gasket and seal").findViewById(R.id.job_notes_list_item_delete).performClick();
        waitForServerJob(1001, "the note deleted", job -> job.getAsJsonArray("notes").size() == 1);
        waitFor("the note gone", () -> !Screens.text(notes.getView()).contains("gasket"));
    }

    @Test
    public void addsTheJobToTheCalendar() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);
        long before = System.currentTimeMillis();
        details.findViewById(R.id.job_details_calendar_add_button).performClick();
        long after = System.currentTimeMillis();
        Intent insert = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getData());
        assertEquals("Job ID: J-1001, Harbour Cafe", insert.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("12 Quay Street, Auckland Central, Auckland 1010", insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        long begin = insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0);
        long planned = localJob(1001).planned_start_at.getTime();
        // Planned at 9:00 today; never in the past: at the planned time, or now once that has passed. 90 minutes long.
        assertTrue(planned > after ? begin == planned : begin >= before && begin <= after);
        assertEquals(begin + 5400 * 1000L, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Gate code 4821. Ask for Mia.", insert.getStringExtra(CalendarContract.Events.DESCRIPTION));
    }

    @Test
    public void navigatesToAStepFromTheMapAndTheStepRows() throws Exception {
        JobDetailsActivity details = openFromList(ALEX, ALEX_PASSWORD, 1001);

        // Step rows: the map button offers the maps apps; Google Maps is installed here.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(details.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(details.getPackageManager()).addIntentFilterForActivity(maps, geo);
        stepRow(fragment(details, JobStepsFragment.class), "2. On site").findViewById(R.id.step_row_map_button).performClick();
        idle();
        View sheet = ShadowDialog.getLatestDialog().findViewById(R.id.option1);
        sheet.performClick();
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals("geo:-36.843300,174.766900?q=12%20Quay%20Street%2C%20Auckland%20Central%2C%20Auckland%201010", view.getData().toString());
        assertEquals("com.google.android.apps.maps", view.getPackage());
        stepRow(fragment(details, JobStepsFragment.class), "2. On site").findViewById(R.id.step_row_map_button).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.option2).performClick(); // Waze
        assertEquals("https://waze.com/ul?ll=-36.843300,174.766900&z=10", shadowOf(details).getNextStartedActivity().getData().toString());

        // The map tab: the map itself is a renderer that can't run here, so a stand-in takes its markers.
        MapTabFragment tab = fragment(details, MapTabFragment.class);
        List<MarkerOptions> markers = new ArrayList<>();
        set(tab, "mMap", standInMap(markers));
        tab.populateOverlays();
        assertEquals("a marker for each step with a location", 3, markers.size());
        Marker onSite = null;
        Map<Marker, ?> byMarker = get(tab, "markerStepMap");
        for (Marker m : byMarker.keySet()) if ("2. On site".equals(m.getTitle())) onSite = m;
        Method clicked = MapTabFragment.class.getDeclaredMethod("markerClicked", Marker.class);
        clicked.setAccessible(true);
        clicked.invoke(tab, onSite);
        idle();
        tab.getView().findViewById(R.id.map_info_window_nav_button).performClick();
        assertEquals("google.navigation:q=-36.843300,174.766900", shadowOf(details).getNextStartedActivity().getData().toString());

        tab.getView().findViewById(R.id.map_info_window_menu_button).performClick();
        choose(ShadowPopupMenu.getLatestPopupMenu(), "Street View");
        assertEquals("google.streetview:cbll=-36.8433,174.7669", shadowOf(details).getNextStartedActivity().getData().toString());
    }

    // ---- the way there -----------------------------------------------------------------

    /** Logs in, waits for the first sync and opens the job as a tap on its row of the job list does. */
    JobDetailsActivity openFromList(String email, String password, long jobId) throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class, logIn(email, password)).setup();
        main = mainController.get();
        waitFor("the jobs", () -> localJob(jobId) != null);
        waitFor("the first sync to end", () -> !com.drabelia.android.api.SyncState.isSyncRunning());
        JobRecyclerAdapter.JobViewHolder[] holder = new JobRecyclerAdapter.JobViewHolder[1];
        waitFor("the row of job " + jobId, () -> (holder[0] = row(jobId)) != null);
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen started before (e.g. a settings screen it asks the user to visit)
        }
        holder[0].binding.jobRowCard.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), next.getComponent().getClassName());
        mainController.pause().stop();
        detailsController = Robolectric.buildActivity(JobDetailsActivity.class, next);
        detailsController.setup();
        idle();
        return detailsController.get();
    }

    /** The screens left open are closed as the system would, so none is still "active" in the next test. */
    @After
    public void closeScreens() {
        closeAll(detailsController, mainController);
    }

    /** The job list comes back to the front. */
    void backToList() {
        mainController.restart().resume();
    }

    JobRecyclerAdapter.JobViewHolder row(long jobId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof JobListFragment2) || f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.job_list_recyclerview);
            Screens.text(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof JobRecyclerAdapter.JobViewHolder && ((JobRecyclerAdapter.JobViewHolder) holder).getJob()._id == jobId) {
                    return (JobRecyclerAdapter.JobViewHolder) holder;
                }
            }
        }
        return null;
    }

    static <T> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Picks an item of the job options menu (the button beside the job's id) by its title. */
    static void option(JobDetailsActivity details, String title) {
        details.findViewById(R.id.job_details_options_button).performClick();
        choose(ShadowPopupMenu.getLatestPopupMenu(), title);
        idle();
    }

    static void choose(PopupMenu menu, String title) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            titles.add(String.valueOf(item.getTitle()));
            if (title.contentEquals(item.getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no " + title + " in " + titles);
    }

    static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Screens.text(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static View currentStepPage(JobDetailsActivity details) {
        androidx.viewpager.widget.ViewPager pager = fragment(details, JobDetailsFragment.class).getView().findViewById(R.id.job_details_step_switcher);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            TextView progress = page.findViewById(R.id.job_details_step_progress_text);
            if (progress.getText().toString().startsWith("Step " + (pager.getCurrentItem() + 1) + " ")) return page;
        }
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    static View stepRow(JobStepsFragment steps, String name) {
        ListView list = steps.getView().findViewById(R.id.step_list_view);
        Screens.text(list);
        for (int i = 0; i < list.getChildCount(); i++) if (Screens.text(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        throw new AssertionError("no step row " + name + " in " + Screens.text(list));
    }

    static View noteRow(JobNotesFragment notes, String body) {
        ListView list = notes.getView().findViewById(R.id.job_notes_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (body.contentEquals(((TextView) row.findViewById(R.id.job_notes_list_item_text)).getText())) return row;
        }
        return null;
    }

    /** Types the note into the open note editor and saves it. */
    static void saveNote(JobNotesFragment notes, String body) {
        idle();
        DialogFragment editor = (DialogFragment) notes.getChildFragmentManager().findFragmentByTag("notes_editor");
        ((EditText) editor.getView().findViewById(R.id.note_editor_content)).setText(body);
        View save = editor.getView().findViewById(R.id.note_editor_save);
        assertTrue(save.isEnabled());
        save.performClick();
        idle();
    }

    // ---- the stand-in's and the app's data ---------------------------------------------

    void waitForServerJob(long id, String what, Predicate<JsonObject> condition) {
        try {
            waitFor("the server's job " + id + ": " + what, () -> {
                synchronized (server.state()) {
                    JsonObject job = server.job(id);
                    return job != null && condition.test(job);
                }
            });
        } catch (AssertionError e) {
            StringBuilder sent = new StringBuilder();
            synchronized (server.state()) {
                for (JsonElement r : server.requests()) if (r.toString().contains("/jobs/" + id)) sent.append('\n').append(r);
                throw new AssertionError(e.getMessage() + "; requests for it:" + sent + "\njob: " + server.job(id), e);
            }
        }
    }

    static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    static JsonObject step(JsonObject job, String name) {
        for (JsonElement s : job.getAsJsonArray("steps")) if (name.equals(str(s.getAsJsonObject(), "name"))) return s.getAsJsonObject();
        throw new AssertionError("no step " + name);
    }

    static JsonObject note(JsonObject job, String body) {
        for (JsonElement n : job.getAsJsonArray("notes")) if (body.equals(str(n.getAsJsonObject(), "body"))) return n.getAsJsonObject();
        return null;
    }

    static boolean sameDay(JsonObject job, String key, Calendar day) {
        if (str(job, key) == null) return false;
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(java.time.OffsetDateTime.parse(str(job, key)).toInstant().toEpochMilli());
        return at.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }

    static com.google.gson.JsonArray jsonArray(long value) {
        com.google.gson.JsonArray a = new com.google.gson.JsonArray();
        a.add(value);
        return a;
    }

    static Job localJob(long id) {
        try {
            return Daos.get(Job.class).queryForId(id);
        } catch (Exception e) {
            return null;
        }
    }

    static com.drabelia.android.model.Step stepOf(Job job, String name) {
        for (com.drabelia.android.model.Step s : job.steps) if (name.equals(s.name)) return s;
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
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---- the map stand-in --------------------------------------------------------------

    /** A GoogleMap whose renderer keeps the markers it is given; icons and camera moves are wrapped as asked for. */
    static GoogleMap standInMap(List<MarkerOptions> markers) {
        BitmapDescriptorFactory.zza(proxy(com.google.android.gms.internal.maps.zzi.class,
                (name, args) -> name.equals("asBinder") ? null : ObjectWrapper.wrap(args == null ? "icon" : args[0])));
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class,
                (name, args) -> name.equals("asBinder") ? null : ObjectWrapper.wrap(args == null ? "camera" : args[0])));
        return new GoogleMap(proxy(IGoogleMapDelegate.class, (name, args) -> {
            switch (name) {
                case "addMarker":
                    markers.add((MarkerOptions) args[0]);
                    return marker((MarkerOptions) args[0]);
                case "clear":
                    markers.clear();
                    return null;
                case "addPolyline":
                    return proxy(com.google.android.gms.internal.maps.zzad.class, (n, a) -> null);
                default:
                    return null;
            }
        }));
    }

    /** The maps module's marker for those options: its id, position, title and snippet. */
    static Object marker(MarkerOptions options) {
        Object[] self = new Object[1];
        self[0] = proxy(com.google.android.gms.internal.maps.zzx.class, (name, args) -> {
            switch (name) {
                case "zzi": return options.getPosition();
                case "zzj": return "m" + System.identityHashCode(self[0]);
                case "zzk": return options.getSnippet();
                case "zzl": return options.getTitle();
                case "zzg": case "hashCode": return System.identityHashCode(self[0]);
                case "zzC": case "equals": return args[0] == self[0];
                default: return null;
            }
        });
        return self[0];
    }

    interface Answer {
        Object answer(String method, Object[] args);
    }

    static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, method, args) -> {
            Object value = answer.answer(method.getName(), args);
            Class<?> r = method.getReturnType();
            if (value != null || !r.isPrimitive()) return value;
            if (r == boolean.class) return false;
            if (r == int.class) return 0;
            if (r == float.class) return 0f;
            if (r == long.class) return 0L;
            return r == double.class ? (Object) 0d : null;
        }));
    }

    static void set(Object target, String field, Object value) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String field) throws Exception {
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
