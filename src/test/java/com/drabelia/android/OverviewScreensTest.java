/*
 * Drives the main screen's overview features end to end under Robolectric, against the test server
 * that AppRun provides: the job map, the calendar, text and barcode search with job links, the
 * sync activity log and queue, alert messages after a sync, and a job's customer, asset and
 * packaging views. Most tests log in, wait for the first sync to store jobs, and then start
 * MainActivity through showMain or start. Those two methods keep the controller and activity in
 * mainController and main for the helpers to use. Interaction goes through real views and
 * listeners, and the main looper is idled after actions that post work. FakeMap's proxies answer
 * the Google Maps calls, and the SearchService shadow supplies the search metadata.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.RectF;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Message;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.ui.CalendarViewFragment;
import com.drabelia.android.ui.JobMapFragment;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.QueuedUpdatesActivity;
import com.drabelia.android.ui.SyncActivityFragment;
import com.drabelia.android.ui.adapter.JobMapAnnotationAdapter;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.OfflineJobActivity;
import com.drabelia.android.ui.jobdetail.AssetDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.StepCompleter;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/** The overview screens of the main screen: map, calendar, search and links, sync activity, alerts, and a job's customer, asset and packaging. */
public class OverviewScreensTest extends AppRun {
    /**
     * Job titles the tests look for in map markers, calendar events and search results.
     */
    static final String STEAM = "Steam wand leaking", NOISY = "Compressor noisy", HOIST = "Deliver hoist parts",
            QUOTE = "Quote: replace hoist", FILTER = "Filter change";

    /**
     * Set by start; tests and helpers read them, so start or showMain must run before either is
     * used.
     */
    ActivityController<MainActivity> mainController;
    MainActivity main;

    @Test
    public void mapShowsTheJobsWithALocationByStateAndOpensOne() throws Exception {
        // Location permission is granted before the map is set up; the assertion below expects it
        // to turn the my-location layer on.
        shadowOf(App.get()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        showMain();
        nav(R.id.nav_jobs_map);
        // fragment throws if the navigation did not attach a JobMapFragment.
        JobMapFragment map = fragment(main, JobMapFragment.class);
        // The map is a renderer that can't run here: a stand-in map takes the markers, handed in as its arrival does.
        FakeMap fake = new FakeMap();
        // Hands the proxy icon factory to BitmapDescriptorFactory before any marker icon is built.
        BitmapDescriptorFactory.zza((com.google.android.gms.internal.maps.zzi) fake.iconFactory());
        set(map, "mMap", fake.map());
        call(map, "setUpMap");
        assertTrue("location granted, so the my-location layer is on", fake.myLocation);

        // Jobs 1001 (started), 1002 and 1003 (not started) have a location; 1004 and 1005 have none.
        waitFor("a marker for each job with a location", () -> fake.titles().equals(Set.of(STEAM, NOISY, HOIST)));
        // Each legend box toggles one state: unticking started drops job 1001, then unticking
        // not-started leaves no markers and shows a toast, and re-ticking started brings back only
        // 1001.
        CheckBox started = map.getView().findViewById(R.id.job_map_legend_started);
        started.performClick();
        waitFor("the started job hidden", () -> fake.titles().equals(Set.of(NOISY, HOIST)));
        ((CheckBox) map.getView().findViewById(R.id.job_map_legend_not_started)).performClick();
        waitFor("all hidden", () -> fake.titles().isEmpty() && ShadowToast.showedToast("No jobs match the current filter."));
        started.performClick();
        waitFor("the started job back", () -> fake.titles().equals(Set.of(STEAM)));

        // Takes a marker from the fragment's private marker-to-job map; the assertions below
        // expect it to belong to the started job.
        Marker marker = markers(map).keySet().iterator().next();
        View window = new JobMapAnnotationAdapter(main.getLayoutInflater()).getInfoContents(marker);
        assertTrue(Screens.text(window).contains(STEAM));
        // Tapping the info window starts JobDetailsActivity for the marker's job; the shadow
        // records the intent rather than launching it.
        map.onInfoWindowClick(marker);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1001, Arguments.getJobId(open));
    }

    @Test
    public void calendarShowsTheJobsAndOpensThemOrStartsANewOne() throws Exception {
        // logIn returns the main screen's intent without starting it, so an unsent job can be
        // stored before the screen exists.
        Intent next = logIn(ALEX, ALEX_PASSWORD);
        waitFor("the jobs", () -> count(Job.class) > 3);
        server.stop(); // offline, so a job made now stays unsent
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, 16);
        at.set(Calendar.MINUTE, 0);
        // An unsent new job planned for today at 16:00; the calendar lists it under the name "New
        // Job".
        NewJob unsent = new NewJob();
        unsent.user_id = 11L;
        unsent.template_name = "Standard service";
        unsent.planned_start_at = at.getTime();
        unsent.planned_duration = 3600;
        Daos.get(NewJob.class).create(unsent);
        start(next);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_jobs_calendar, 0);
        main.onLoadFinished(main.getSupportLoaderManager().getLoader(5), main.getJobs()); // jobs the list loader delivers before the calendar's view exists
        // Runs the posted work so the calendar fragment and its view exist before they are looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        CalendarViewFragment calendar = fragment(main, CalendarViewFragment.class);
        WeekView week = calendar.getView().findViewById(R.id.weekView);

        // The expected names include the unsent job, shown as "New Job".
        waitFor("the jobs in the calendar", () -> names(events(week)).containsAll(Set.of(STEAM, NOISY, HOIST, QUOTE, FILTER, "New Job")));
        week.getEventClickListener().onEventClick(event(week, NOISY), new RectF());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1002, Arguments.getJobId(open));

        // An unsent job opens OfflineJobActivity with its local id in existingOfflineJob, not the
        // job details.
        week.getEventClickListener().onEventClick(event(week, "New Job"), new RectF());
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(OfflineJobActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(unsent.id.longValue(), open.getLongExtra("existingOfflineJob", 0));

        // An empty slot (Alex may create jobs) places a "Create job here" event; tapping it picks a template.
        Calendar slot = Calendar.getInstance();
        slot.set(Calendar.HOUR_OF_DAY, 7);
        slot.set(Calendar.MINUTE, 0);
        // Tapping an empty slot at 07:00 today adds a placeholder event; tapping that event then
        // opens the template picker dialog.
        week.getEmptyViewClickListener().onEmptyViewClicked(slot);
        week.getEventClickListener().onEventClick(event(week, "Create job here"), new RectF());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) calendar.getChildFragmentManager().findFragmentByTag("tag_select_template_fragment");
        ListView templates = picker.getDialog().findViewById(R.id.select_template_list);
        waitFor("the templates", () -> templates.getAdapter() != null && templates.getAdapter().getCount() > 0);
        // row stays −1 if template 9001 is not in the picker's list.
        int row = -1;
        for (int i = 0; i < templates.getAdapter().getCount(); i++) {
            if (templates.getAdapter().getItemId(i) == 9001) row = i;
        }
        templates.performItemClick(templates.getAdapter().getView(row, null, templates), row, 9001);
        open = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateJobActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(9001, open.getLongExtra("template_id", 0));
        // The tapped slot's exact Date is passed on as start_at, including the seconds and
        // milliseconds slot was created with.
        assertEquals(slot.getTime(), open.getSerializableExtra("start_at"));
        assertFalse("the placeholder is gone", names(events(week)).contains("Create job here"));
    }

    @Test
    @Config(shadows = SearchService.class)
    public void searchByTextAndBarcodeAndAJobLinkOpenTheJob() throws Exception {
        // Granted up front for the barcode scan later in the test.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA);
        showMain();
        Toolbar toolbar = main.findViewById(R.id.job_list_toolbar);
        // Idled before reading the menu, so any posted menu work has run.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu menu = toolbar.getMenu();
        android.view.MenuItem searchItem = menu.findItem(R.id.menu_job_list_search);
        assertTrue("search is offered", searchItem.isVisible());
        assertFalse(menu.findItem(R.id.menu_job_list_search_barcode).isVisible());
        // The barcode button is hidden until the search view is expanded.
        searchItem.expandActionView();
        assertTrue("the barcode button while searching", menu.findItem(R.id.menu_job_list_search_barcode).isVisible());
        ((SearchView) searchItem.getActionView()).setQuery("greenlane", true);
        assertEquals(NOISY, searchAndOpen().label_1);

        // The barcode button scans a code, which is searched.
        shadowOf(main).clickMenuItem(R.id.menu_job_list_search_barcode);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        // Pausing and resuming around receiveResult follows the lifecycle an activity goes through
        // when a started activity returns.
        mainController.pause();
        // The scanner's result carries the code in BARCODE_VALUE; it is searched like typed text
        // and matches job 1003 only.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("BARCODE_VALUE", "J-1003"));
        mainController.resume();
        assertEquals(HOIST, searchAndOpen().label_1);

        // A link to a job, as a browser or another app opens it, reaches the main screen.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://aa.drabelia.com/job/1004"));
        // The manifest's intent filter routes the job link to MainActivity.
        assertEquals(MainActivity.class.getName(), main.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        // newIntent delivers the link to the running activity, which opens the job whose id ends
        // the path.
        mainController.newIntent(link);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1004, Arguments.getJobId(open));
        // Drains the intents started earlier, so the next check sees only what the unknown-job
        // link starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the earlier screens
        }
        // A link to a job id that is not stored locally starts nothing.
        mainController.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://aa.drabelia.com/job/4242")));
        assertNull("no such job: nothing opens", shadowOf(main).getNextStartedActivity());
    }

    /** Delivers the search the search view started and taps the one result; returns the job it opens. */
    Job searchAndOpen() throws Exception {
        // The search view starts the search as an activity intent; delivering it with newIntent is
        // what shows the results dialog.
        Intent search = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEARCH, search.getAction());
        assertEquals(MainActivity.class.getName(), search.getComponent().getClassName());
        mainController.newIntent(search);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment results = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_search_results");
        ListView list = results.getView().findViewById(R.id.job_search_result_list);
        waitFor("the results", () -> list.getAdapter() != null);
        // Each query used here must match exactly one job.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), open.getComponent().getClassName());
        // Reads the opened job back from the local database by the id the intent carries.
        return Daos.get(Job.class).queryForId(Arguments.getJobId(open));
    }

    @Test
    public void syncActivityShowsTheLogAndTheQueueToEmailExportAndBump() throws Exception {
        showMain();
        // Waits for a logged sync, so the log is not empty when the dialog opens.
        waitFor("the first sync in the log", () -> count(SyncActivityEntry.class) > 0);
        server.stop(); // offline: the steps completed now stay queued
        // Completing the next step of jobs 1003 and 1004 with the server down leaves two step
        // completions queued.
        assertTrue(StepCompleter.completeNextStep(Daos.get(Job.class).queryForId(1003L), main));
        assertTrue(StepCompleter.completeNextStep(Daos.get(Job.class).queryForId(1004L), main));
        nav(R.id.nav_sync_activity);
        SyncActivityFragment dialog = (SyncActivityFragment) main.getSupportFragmentManager().findFragmentByTag("sync_activity");
        View view = dialog.getView();
        TextView status = view.findViewById(R.id.sync_activity_update_status);
        waitFor("the log", () -> text(view.findViewById(R.id.sync_activity_list)).contains("Full sync"));
        // The status text starts with the number of queued updates; tapping it opens
        // QueuedUpdatesActivity.
        waitFor("the queue count", () -> status.getText().toString().startsWith("2 updates"));

        status.performClick();
        Intent queued = shadowOf(main).getNextStartedActivity();
        assertEquals(QueuedUpdatesActivity.class.getName(), queued.getComponent().getClassName());
        // The recorded intent is started here so its screen can be read.
        QueuedUpdatesActivity queue = start(QueuedUpdatesActivity.class, queued);
        waitFor("the queued steps", () -> Screens.text(queue).contains("Step Completions"));
        // Opening the Step Completions group lists one row per queued completion, each with its
        // job id.
        tap(textView(queue.getWindow().getDecorView(), "Step Completions"));
        waitFor("the steps listed", () -> Screens.text(queue).contains("Step ID"));
        String rows = Screens.text(queue);
        assertTrue(rows, rows.contains("Job ID: 1003") && rows.contains("Job ID: 1004"));

        // The e-mail button is tested against this installed mail app; mailOf expects the
        // chooser's inner intent to target it.
        installMailApp();
        view.findViewById(R.id.sync_activity_email_button).performClick();
        Intent mail = mailOf(shadowOf(main).getNextStartedActivity());
        assertArrayEquals(new String[] {"support@drabelia.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body numbers the queued updates and lists each one's fields, such as the job and
        // step ids.
        assertTrue(body, body.contains("Update 1") && body.contains("Update 2") && body.contains("job_id=1003, step_id=10059"));

        view.findViewById(R.id.sync_activity_export_button).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types 1 into the first text box of the export dialog; after confirming, exactly one
        // update leaves the queue and one export file holds "Update 1".
        first(ask.getWindow().getDecorView(), EditText.class).setText("1");
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation is a second dialog, not the first one reused.
        assertNotSame(ask, confirm);
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("the exported update left the queue", 1, count(StepCompletion.class));
        // Export files are found in the app's files directory by their name prefix.
        File[] files = main.getFilesDir().listFiles((dir, name) -> name.startsWith("vWorkUpdates-"));
        assertEquals(1, files.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(files[0].toPath())).contains("Update 1"));
        waitFor("the queue count", () -> status.getText().toString().startsWith("1 updates"));

        // Bump removes the remaining queued update, leaving no step completions.
        view.findViewById(R.id.sync_activity_bump_button).performClick();
        assertEquals("bump drops the update that blocks the queue", 0, count(StepCompletion.class));
    }

    @Test
    public void alertMessagesShowAfterASyncAndAreMarkedOpened() throws Exception {
        start(logIn(ALEX, ALEX_PASSWORD)); // while the first sync runs
        // The status counts messages as "Message n of m"; at first login the server has one alert,
        // id 51.
        View shown = waitForMessages("Message 1 of 1");
        assertTrue(shadowOf((WebView) shown.findViewById(R.id.messages_webview)).getLastLoadDataWithBaseURL().data.contains("Welcome to the"));
        // Showing a message marks it opened in the local database.
        assertTrue(Daos.get(Message.class).queryForId(51L).isOpened());
        // Counts message dialogs, to check that several sync events do not stack copies.
        long dialogs = main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof com.drabelia.android.ui.dialog.MessagesDialogFragment).count();
        assertEquals("one dialog, however many sync events came", 1, dialogs);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragment_messages")).dismiss();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The dispatcher sends a new alert; the next sync brings it.
        JsonObject alert = new JsonObject();
        alert.addProperty("id", 52);
        alert.addProperty("body", "<p>Quay Street is closed today.</p>");
        // Edited under the same lock on the server state that jobFetches takes.
        synchronized (server.state()) {
            server.state().getAsJsonArray("messages").add(alert);
        }
        long allowed = System.currentTimeMillis() + 4000;
        waitFor("a moment: the app takes one sync request in 4 s", () -> System.currentTimeMillis() > allowed);
        // The Sync menu item asks for a sync; the new alert then shows as the second of two, and
        // both messages stay marked opened.
        nav(R.id.nav_sync);
        shown = waitForMessages("Message 2 of 2");
        assertTrue(shadowOf((WebView) shown.findViewById(R.id.messages_webview)).getLastLoadDataWithBaseURL().data.contains("Quay Street is closed"));
        assertTrue(Daos.get(Message.class).queryForId(52L).isOpened());
        assertTrue(Daos.get(Message.class).queryForId(51L).isOpened());
    }

    View waitForMessages(String status) {
        // A one-element array lets the lambda hand the found view out.
        View[] view = new View[1];
        waitFor("the alert messages: " + status, () -> {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("fragment_messages");
            view[0] = f == null ? null : f.getView();
            // Matches only while the dialog is showing and its status equals the expected text, so
            // an earlier dialog with another count does not satisfy it.
            return view[0] != null && ((DialogFragment) f).getDialog().isShowing()
                    && status.equals(((TextView) view[0].findViewById(R.id.messages_status)).getText().toString());
        });
        return view[0];
    }

    @Test
    public void jobShowsItsCustomerAssetEquipmentAndPackaging() throws Exception {
        // Job 1005 now points at asset 399, which the server's asset list lacks; this is used at
        // the end of the asset checks.
        server.job(1005).addProperty("asset_id", 399); // an asset the server no longer has
        // Adds a hidden section header, custom field 7301, both to the first listed asset and to
        // the asset copy inside job 1001.
        for (JsonObject asset : new JsonObject[] {server.state().getAsJsonArray("assets").get(0).getAsJsonObject(),
                server.job(1001).getAsJsonArray("assets").get(0).getAsJsonObject()}) { // a hidden section of its own
            asset.getAsJsonArray("custom_fields").add(com.google.gson.JsonParser.parseString(
                    "{\"id\": 7301, \"custom_field_id\": \"cf_7301\", \"type\": \"section_header\", \"label\": \"Service\", \"hidden\": true}"));
        }
        logIn(ALEX, ALEX_PASSWORD);
        waitFor("the jobs, customers and assets", () -> count(Job.class) > 3
                && count(com.drabelia.android.model.Customer.class) > 2 && count(com.drabelia.android.model.Asset.class) > 1);
        // Opens job 1001's details directly, without going through the main screen.
        JobDetailsActivity details = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), 1001L, false, ""));
        waitFor("the details", () -> Screens.text(details).contains("Harbour Cafe"));
        assertTrue("the equipment", Screens.text(details).contains("Pressure gauge") && Screens.text(details).contains("EQ-7"));

        // Tapping the customer row opens the customer_details dialog; the two contact headers are
        // tapped to open those contacts before the text is read.
        details.findViewById(R.id.job_details_job_customer_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DialogFragment customer = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag("customer_details");
        tap(textView(customer.getView(), "Delivery Contact"));
        tap(textView(customer.getView(), "Adhoc Contact"));
        String card = Screens.text(customer.getView());
        for (String s : new String[] {"Harbour Cafe", "accounts@harbourcafe.example", "Park in the loading bay",
                "Mia Tane", "+64 9 555 0101", "12 Quay Street", "Mia (manager)", "+64 21 555 0101"}) {
            assertTrue(s + " in " + card, card.contains(s));
        }

        details.findViewById(R.id.job_details_job_assets_layout).performClick();
        Intent asset = shadowOf(details).getNextStartedActivity();
        assertEquals(AssetDetailsActivity.class.getName(), asset.getComponent().getClassName());
        AssetDetailsActivity assetScreen = start(AssetDetailsActivity.class, asset);
        // Its sections start collapsed; opening one closes the other.
        tap(textView(assetScreen.getWindow().getDecorView(), "Asset Details"));
        String fields = Screens.text(assetScreen);
        for (String s : new String[] {"A-301", "Espresso machine EM-2", "EM2-44812", "Harbour Cafe"}) {
            assertTrue(s + " in " + fields, fields.contains(s));
        }
        tap(textView(assetScreen.getWindow().getDecorView(), "Custom Fields"));
        fields = Screens.text(assetScreen);
        // With Custom Fields open, "Installed" and its year show while the Asset Details serial no
        // longer does.
        assertTrue(fields, fields.contains("Installed") && fields.contains("2021") && !fields.contains("EM2-44812"));

        // A job whose asset is not stored: its asset screen closes again.
        JobDetailsActivity noAsset = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), 1005L, false, ""));
        waitFor("the details", () -> Screens.text(noAsset).contains("No Assets"));
        noAsset.findViewById(R.id.job_details_job_assets_layout).performClick();
        // The asset screen for an asset that is not stored is already finishing right after it
        // starts.
        assertTrue(start(AssetDetailsActivity.class, shadowOf(noAsset).getNextStartedActivity()).isFinishing());

        // A second sync stores the packaging again; its tab still shows it whole.
        waitFor("a second sync", () -> jobFetches() >= 2 && !com.drabelia.android.api.SyncState.isSyncRunning(),
                () -> com.drabelia.android.api.SyncScheduler.scheduleFullSync(App.get(), true));
        JobDetailsActivity delivery = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), 1003L, false, ""));
        TabLayout tabs = delivery.findViewById(R.id.job_details_tab_layout);
        TabLayout.Tab packaging = null;
        // Tabs are matched by title, as the Packaging tab is only present for jobs with packaging.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Packaging".contentEquals(tabs.getTabAt(i).getText())) packaging = tabs.getTabAt(i);
        }
        assertNotNull("a packaging tab", packaging);
        packaging.select();
        ViewPager pager = delivery.findViewById(R.id.job_details_container);
        int page = packaging.getPosition();
        // pageView returns a blank view until the packaging fragment has one, so the condition
        // keeps failing until the pager has shown that page.
        waitFor("the packaging page", () -> pager.getCurrentItem() == page
                && Screens.text(pageView(delivery, com.drabelia.android.ui.jobdetail.PackagingFragment.class)).contains("Carton"));
        String lines = Screens.text(pageView(delivery, com.drabelia.android.ui.jobdetail.PackagingFragment.class));
        for (String s : new String[] {"Carton", "Hydraulic oil", "UN1270", "37kg"}) {
            assertTrue(s + " in " + lines, lines.contains(s));
        }
        // Job 1001, whose details are still open, has no packaging and so no Packaging tab.
        assertFalse("no packaging tab without packaging", tabTitles(details).contains("Packaging"));
    }

    // ---- helpers ------------------------------------------------------------------------------

    /** Logs in as Alex, waits until the first sync stored his jobs and starts the main screen. */
    void showMain() {
        Intent next = logIn(ALEX, ALEX_PASSWORD);
        waitFor("the jobs", () -> count(Job.class) > 3);
        start(next);
    }

    void start(Intent next) {
        // setup takes the activity through create, start and resume, so the screen is live when
        // this returns.
        mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        main = mainController.get();
    }

    void nav(int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Runs the menu item as a tap would, then idles the looper so the fragments and dialogs it
        // opens are in place.
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the type, or throws AssertionError if there is none.
     */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Skips fragments of the type that have no view yet, and returns a blank View rather than null
     * so Screens.text can still be called.
     */
    static View pageView(FragmentActivity activity, Class<? extends Fragment> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
        }
        return new View(activity);
    }

    static List<String> tabTitles(Activity activity) {
        TabLayout tabs = activity.findViewById(R.id.job_details_tab_layout);
        List<String> titles = new ArrayList<>();
        // String.valueOf turns a missing title into the text "null" rather than failing.
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        return titles;
    }

    /** The week view's events of the months around today, as it asks for them. */
    static List<WeekViewEvent> events(WeekView week) {
        List<WeekViewEvent> events = new ArrayList<>();
        Calendar month = Calendar.getInstance();
        // Starts one month back and asks for three months: last, this and next. Calendar months
        // start at 0 and the listener takes 1 to 12, hence the +1; in January, MONTH is 0 and the
        // listener gets 1.
        month.add(Calendar.MONTH, -1);
        for (int i = 0; i < 3; i++) {
            events.addAll(week.getMonthChangeListener().onMonthChange(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1));
            month.add(Calendar.MONTH, 1);
        }
        return events;
    }

    static Set<String> names(List<WeekViewEvent> events) {
        // A TreeSet drops duplicate names and keeps them sorted.
        Set<String> names = new TreeSet<>();
        for (WeekViewEvent e : events) names.add(e.getName());
        return names;
    }

    /**
     * Returns the first event with that name from those three months, or throws if there is none.
     */
    static WeekViewEvent event(WeekView week, String name) {
        for (WeekViewEvent e : events(week)) {
            if (name.equals(e.getName())) return e;
        }
        throw new AssertionError("no event " + name);
    }

    /** The visible texts of a list view, laid out as on a screen. */
    static String text(ListView list) {
        // Measures and lays out at 1080 by 4000 pixels so the ListView creates its row views,
        // which Screens.text then reads.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return Screens.text(list);
    }

    /** Taps the row that holds the view. */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The loop above climbed to the nearest view with a click listener; if no ancestor has
        // one, the walk fails once it reaches the root.
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static TextView textView(View view, String text) {
        // Depth-first search for a TextView whose text equals the given string exactly; returns
        // null when none matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static <T extends View> T first(View view, Class<T> type) {
        // Depth-first: returns the view itself or its first matching descendant, or null if there
        // is none.
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** An e-mail app on the device, as the support e-mails need one. */
    static void installMailApp() throws Exception {
        // Registers a compose activity with an ACTION_SENDTO filter for the mailto scheme, so an
        // intent to send mail resolves.
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Compose");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(App.get().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
    }

    /** The e-mail inside the chooser the app started. */
    static Intent mailOf(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The mail intent itself travels inside the chooser as EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.example.mail", mail.getComponent().getPackageName());
        return mail;
    }

    long jobFetches() {
        // Counts the requests for the jobs list path among those the server recorded, under the
        // server-state lock.
        synchronized (server.state()) {
            return server.requests().asList().stream().filter(r -> "/mobile/v4/jobs.json".equals(r.getAsJsonObject().get("path").getAsString())).count();
        }
    }

    static long count(Class<?> type) {
        try {
            // The unchecked cast lets one helper count any model class; a failed count reads as 0,
            // so wait conditions stay false instead of throwing.
            return Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    static void set(Object target, String field, Object value) throws Exception {
        // getDeclaredField sees only fields declared on the target's own class, not inherited
        // ones.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }

    static void call(Object target, String method) throws Exception {
        // Only no-argument methods declared on the target's own class can be called this way.
        Method m = target.getClass().getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(target);
    }

    static Map<Marker, Job> markers(JobMapFragment map) throws Exception {
        // Reads the fragment's private map from markers to jobs.
        Field f = JobMapFragment.class.getDeclaredField("markerJobs");
        f.setAccessible(true);
        return (Map<Marker, Job>) f.get(map);
    }

    /**
     * Stands in for the map renderer (Google's maps module, a program of the device): it keeps the
     * markers the app adds, as a map would draw them.
     */
    static class FakeMap {
        /**
         * Markers added since the last clear; titles and the proxy handler both lock this object
         * before touching it.
         */
        final List<MarkerOptions> markers = new ArrayList<>();
        /**
         * The last value passed to setMyLocationEnabled.
         */
        boolean myLocation;

        synchronized Set<String> titles() {
            Set<String> titles = new HashSet<>();
            for (MarkerOptions m : markers) titles.add(m.getTitle());
            return titles;
        }

        GoogleMap map() {
            // A dynamic proxy implements the map delegate: addMarker records the options and
            // returns a proxy marker, clear empties the list, the my-location calls keep the flag,
            // and all other calls get a default from none.
            return new GoogleMap((IGoogleMapDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[] {IGoogleMapDelegate.class}, (proxy, method, args) -> {
                        synchronized (this) {
                            switch (method.getName()) {
                                case "addMarker":
                                    markers.add((MarkerOptions) args[0]);
                                    return marker((MarkerOptions) args[0]);
                                case "clear":
                                    markers.clear();
                                    return null;
                                case "setMyLocationEnabled":
                                    myLocation = (Boolean) args[0];
                                    return null;
                                case "isMyLocationEnabled":
                                    return myLocation;
                                default:
                                    return none(method.getReturnType());
                            }
                        }
                    }));
        }

        /** The maps module's marker for those options: its position, title and snippet. */
        static Object marker(MarkerOptions options) {
            // A proxy for the library's marker interface that answers by method name from the
            // given options; its id, hash and equality rest on the proxy's own identity, so each
            // marker is distinct.
            Class<?> type = com.google.android.gms.internal.maps.zzx.class;
            Object[] self = new Object[1];
            self[0] = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "zzi": return options.getPosition();
                    case "zzj": return "m" + System.identityHashCode(proxy);
                    case "zzk": return options.getSnippet();
                    case "zzl": return options.getTitle();
                    case "zzg": case "hashCode": return System.identityHashCode(proxy);
                    case "zzC": case "equals": return args[0] == proxy;
                    case "toString": return "marker " + options.getTitle();
                    default: return none(method.getReturnType());
                }
            });
            return self[0];
        }

        /** The maps module's icon factory: icons are wrapped as they are asked for. */
        Object iconFactory() {
            // Every icon request wraps its first argument, or "default" when the call has no
            // arguments; asBinder returns null.
            Class<?> type = com.google.android.gms.internal.maps.zzi.class;
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                    (proxy, method, args) -> method.getName().equals("asBinder") ? null
                            : ObjectWrapper.wrap(args == null ? "default" : args[0]));
        }

        /**
         * The default return for a method: false for boolean, zero for int, float, long and
         * double, and null for every other type, void included.
         */
        static Object none(Class<?> type) {
            if (type == boolean.class) return false;
            if (type == int.class) return 0;
            if (type == float.class) return 0f;
            if (type == long.class) return 0L;
            if (type == double.class) return 0d;
            return null;
        }
    }

    /**
     * The system's search service reads the searchable activity's "android.app.searchable"
     * meta-data (Robolectric's answers none). This one parses it with the platform's own parser.
     */
    @Implements(SearchManager.class)
    public static class SearchService {
        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            try {
                Context context = App.get();
                ActivityInfo info = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
                if (info.metaData == null || info.metaData.getInt("android.app.searchable") == 0) return null;
                XmlPullParser xml = context.getResources().getXml(info.metaData.getInt("android.app.searchable"));
                Method parse = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, XmlPullParser.class, ComponentName.class);
                parse.setAccessible(true);
                return (SearchableInfo) parse.invoke(null, context, xml, component);
            } catch (Exception e) {
                // Any lookup or parse failure fails the test.
                throw new AssertionError(e);
            }
        }
    }
}
