/*
 * Drives the settings, about and permissions screens under Robolectric and asserts on what each
 * tap writes to PrefsHelper, which activity is started next and which calls reach a server. The
 * settings test moves with open, click, type, choose and up, and each of these finds the front
 * PreferenceFragment through current, which idles the main looper first so the last tap's fragment
 * transaction has run. The about test calls the about library's listener for each button directly
 * and reads the intents it starts. The permissions test feeds onRequestPermissionsResult by hand.
 * served scans a server's recorded requests to prove that a call succeeded.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.LoginActivity;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.PermissionsActivity;
import com.drabelia.android.ui.SettingsActivity;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.StartupChecks;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.LibsConfiguration;
import com.mikepenz.aboutlibraries.ui.LibsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Set;

import stub.server.StandInServer;

/** Settings, the about screen with its contact to support, and the permissions screen. */
public class SettingsTest extends AppRun {

    /**
     * Each sub-screen is opened and left with up before the next open, because open asserts that a
     * new fragment replaced the one in front. The server change comes last because it logs the
     * user out.
     */
    @Test
    public void settingsWriteThePreferencesTheAppReadsAndANewServerLogsOut() throws Exception {
        Intent next = logIn(ALEX, ALEX_PASSWORD);
        // More than three synced jobs are needed so that the later drop to zero shows the old
        // server's data being cleared.
        waitFor("the jobs", () -> count(Job.class) > 3);
        // main is kept because its started intents are read again after the server change, when
        // the login screen comes from it.
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = mainController.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_settings, 0);
        // getNextStartedActivity removes the intent it returns, so the later read on main sees
        // only what the server change starts.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        mainController.pause(); // the settings screen comes in front
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        // Each tap below is checked against this helper, so the value must land where the rest of
        // the app reads it, not just on screen.
        PrefsHelper prefs = App.prefs();

        open(settings, "interface_preferences");
        // One click is expected to turn the setting on, so it must start off.
        click(settings, "timestamp_images");
        assertTrue(prefs.timestampImages());
        // One click turns notifications off, and the sound row, which depends on them, must then
        // be disabled.
        click(settings, "job_notifications_enabled");
        assertFalse(prefs.isJobNotificationsEnabled());
        assertFalse("depends on notifications", pref(settings, "job_notifications_sound").isEnabled());
        up(settings);

        open(settings, "operating_hours_preferences");
        // Saturday is ticked first. Unticking Monday to Friday then tries to leave no weekday, and
        // the latest toast must be the at-least-one-day message.
        click(settings, "op_saturday");
        for (String day : new String[] {"op_monday", "op_tuesday", "op_wednesday", "op_thursday", "op_friday"}) click(settings, day);
        assertEquals(settings.getString(R.string.prefs_must_have_at_least_one_op_day), ShadowToast.getTextOfLatestToast());
        up(settings);
        // The screen is reopened so its rows are rebuilt from the stored days, and Saturday now
        // shows as the only day left.
        open(settings, "operating_hours_preferences");
        assertFalse("the last day left can't be unticked", pref(settings, "op_saturday").isEnabled());
        // A second ticked day makes Saturday untickable again.
        click(settings, "op_monday");
        assertTrue(pref(settings, "op_saturday").isEnabled());
        // "07:30" is typed into the dialog and stored as hour 7 and minute 30. The same text
        // becomes the summary.
        type(settings, "op_start_time", "07:30");
        // Index 5 is checked as Saturday's tick in the stored days array.
        assertTrue(prefs.getOperatingDays()[5]);
        assertEquals(7, prefs.getOperatingStartHour());
        assertEquals(30, prefs.getOperatingStartMinute());
        assertEquals("07:30", pref(settings, "op_start_time").getSummary());
        up(settings);

        open(settings, "position_tracking_preferences");
        // The "1 km" list entry is stored as the distance 1000, and its label is shown as the
        // summary.
        choose(settings, "poll_every", "1 km");
        assertEquals(1000, prefs.getPollEveryDistance());
        assertEquals("1 km", pref(settings, "poll_every").getSummary());
        up(settings);

        open(settings, "automatic_reminder_settings");
        click(settings, "allow_arrival");
        assertTrue(prefs.getAllowArrived());
        up(settings);

        open(settings, "privacy_preferences");
        click(settings, "analytics_optout");
        assertTrue(prefs.isAnalyticsOptOut());
        up(settings);

        open(settings, "general_preferences");
        // Choosing "Never" must store the BACKGROUND_SYNC_NEVER policy.
        choose(settings, "background_sync", "Never");
        assertEquals(PrefsHelper.BACKGROUND_SYNC_NEVER, prefs.getBackgroundDataPolicy());
        // The server is locked until the version row is tapped four times.
        assertFalse(pref(settings, "server_url").isEnabled());
        // Row 0 of the general list is the row that unlocks the server field after four taps.
        // Three taps would leave the field disabled.
        for (int i = 0; i < 4; i++) clickRow(settings, 0);
        assertTrue(pref(settings, "server_url").isEnabled());

        // A second server gets its own request log, so later calls to it can be told apart from
        // calls to the first one.
        StandInServer other = StandInServer.start(0);
        try {
            // Confirming the new name stores it, shows it as the summary and starts the logout.
            type(settings, "server_url", other.serverName());
            assertEquals(other.serverName(), prefs.getServerName());
            assertEquals(other.serverName(), pref(settings, "server_url").getSummary());
            // The change logs out and leads to the login screen.
            Intent login = shadowOf(main).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // The logout also clears the stored access token.
            assertNull(prefs.getAccessToken());
            // The old jobs are removed in the background, so the test polls until the count
            // reaches zero.
            waitFor("the old server's jobs to be cleared", () -> count(Job.class) == 0);

            // The next login goes to the new server.
            LoginActivity again = start(LoginActivity.class, login);
            ((EditText) again.findViewById(R.id.login_email)).setText(ALEX);
            ((EditText) again.findViewById(R.id.login_password)).setText(ALEX_PASSWORD);
            // Pressing login with the same credentials now has to succeed against the second
            // server.
            again.findViewById(R.id.login_button).performClick();
            // The login screen finishes once the login has succeeded.
            waitFor("the login", again::isFinishing);
            // posted only counts a POST that got status 200, and only on the second server's log.
            assertTrue("logged in at the new server", posted(other, "/mobile/v4/user_session.json"));
            // A full sync is requested through SyncScheduler so that the new server's jobs fill
            // the emptied table.
            waitFor("the new server's jobs", () -> count(Job.class) > 3,
                    () -> com.drabelia.android.api.SyncScheduler.scheduleFullSync(App.get(), true));
            assertTrue(requested(other, "/mobile/v4/jobs.json"));
        } finally {
            // The second server is stopped in finally, so a failed assertion doesn't leave it
            // running.
            other.stop();
        }
    }

    /**
     * Covers the about screen's launch data, its three extra buttons and the store-less fallback
     * of the update button.
     */
    @Test
    public void aboutShowsTheAppsDetailsAndContactsSupport() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        shadowOf(login).clickMenuItem(R.id.menu_view_web_app_about);
        Intent about = shadowOf(login).getNextStartedActivity();
        assertEquals(LibsActivity.class.getName(), about.getComponent().getClassName());
        // resolveActivity returns non-null only if the manifest declares LibsActivity.
        assertNotNull("declared, so that it can start", login.getPackageManager().resolveActivity(about, 0));
        // The LibsBuilder is carried in the "data" extra, and its fields supply the app name, the
        // description and the labels of the three special buttons.
        LibsBuilder details = (LibsBuilder) about.getSerializableExtra("data");
        assertEquals("Field Service", details.aboutAppName);
        assertEquals("Jobs, schedules and messages for your mobile workforce.", details.aboutDescription);
        assertEquals(Arrays.asList("Support", "Privacy", "Updates"),
                Arrays.asList(details.aboutAppSpecial1, details.aboutAppSpecial2, details.aboutAppSpecial3));
        assertEquals("About Field Service", about.getStringExtra("ABOUT_LIBRARIES_TITLE"));

        // Its three buttons, as the about screen hands their clicks to the app.
        LibsConfiguration.LibsListener buttons = LibsConfiguration.getInstance().getListener();
        // A plain View is passed as the clicked button, because the listener is called without the
        // about screen running.
        View button = new View(login);
        // The mail target must be registered before the Support click, because the chooser built
        // after OK looks for one.
        installMailApp();
        // onExtraClicked returns true when the app handled the button. Support opens a dialog
        // asking for a reason.
        assertTrue(buttons.onExtraClicked(button, Libs.SpecialButton.SPECIAL1));
        AlertDialog reason = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText text = reason.findViewById(R.id.contact_support_reason);
        Button ok = reason.getButton(DialogInterface.BUTTON_POSITIVE);
        // "Sync" has four characters, below the minimum of six, so OK stays disabled. "Sync is
        // stuck" has thirteen and enables it.
        text.setText("Sync");
        assertFalse("a reason of six characters or more", ok.isEnabled());
        text.setText("Sync is stuck");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Idling lets the work posted by the OK click start the chooser.
        shadowOf(Looper.getMainLooper()).idle();
        Intent mail = mailOf(shadowOf(login).getNextStartedActivity());
        assertArrayEquals(new String[] {"support@drabelia.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must hold the typed reason and a support block. That block shows "Not logged
        // in" because this test never logs in, and it includes the current server name and a
        // preferences dump.
        for (String s : new String[] {"Sync is stuck", "Support data:", "Build version: 1601221612", "User name: Not logged in",
                "Server: " + App.prefs().getServerName(), "Installation ID: ", "Preferences:", "gcm_token: "}) {
            assertTrue(s + " in\n" + body, body.contains(s));
        }

        // Privacy opens a VIEW intent on the privacy page.
        assertTrue(buttons.onExtraClicked(button, Libs.SpecialButton.SPECIAL2));
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.drabelia.com/privacy", privacy.getDataString());

        // Update opens a market intent for the app's package while any activity may resolve it.
        assertTrue(buttons.onExtraClicked(button, Libs.SpecialButton.SPECIAL3));
        assertEquals("market://details?id=com.drabelia.android", shadowOf(login).getNextStartedActivity().getDataString());
        // Without a store app on the device, the update button says so.
        shadowOf(login.getApplication()).checkActivities(true);
        assertTrue(buttons.onExtraClicked(button, Libs.SpecialButton.SPECIAL3));
        assertTrue(Screens.text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No app store is available on this device."));
    }

    /**
     * Follows the startup check into the permissions screen, through a partial grant, a lasting
     * refusal and a later grant in system settings.
     */
    @Test
    public void permissionsScreenRequestsTheMissingOnesAndLeadsToTheMainScreen() {
        LoginActivity login = start(LoginActivity.class, null);
        App.prefs().setAccessToken("tok-alex-11"); // signed in, as the login stores it
        // A stored token with no permission request made yet gives PERMISSIONS_NOT_REQUESTED as
        // the first startup error.
        assertEquals(StartupChecks.StartupError.PERMISSIONS_NOT_REQUESTED, StartupChecks.getFirstStartupError());
        AlertDialog ask = StartupChecks.getResolutionDialog(StartupChecks.StartupError.PERMISSIONS_NOT_REQUESTED, login);
        ask.show();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(login).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), open.getComponent().getClassName());

        PermissionsActivity screen = start(PermissionsActivity.class, open);
        // Before anything is asked, both statuses are empty and the nope button is hidden.
        assertEquals("", status(screen, R.id.permissions_status_location));
        assertEquals("", status(screen, R.id.permissions_status_camera));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.permissions_nope_button).getVisibility());
        screen.findViewById(R.id.permissions_next_button).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA};
        // Location is asked for in both its fine and coarse forms, followed by camera, in that
        // order.
        assertEquals(Arrays.asList(asked), Arrays.asList(request.requestedPermissions));
        // Once the request has been made the check reports NONE, whatever the answer.
        assertEquals(StartupChecks.StartupError.NONE, StartupChecks.getFirstStartupError());

        // Location allowed, camera refused: on to the main screen all the same.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The result is delivered by hand. Granting through the shadow application first makes the
        // app's own permission checks agree with the result array.
        screen.onRequestPermissionsResult(request.requestCode, asked, new int[] {PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        // Only the refused camera permission is stored as denied.
        assertEquals(Set.of(Manifest.permission.CAMERA), App.prefs().getDeniedPermissions());
        assertEquals("GRANTED", status(screen, R.id.permissions_status_location));
        // The refused camera permission shows an empty status, not a denial text.
        assertEquals("", status(screen, R.id.permissions_status_camera));

        // Refused for good: the screen offers the system settings, or to go on without.
        PermissionsActivity again = start(PermissionsActivity.class, open);
        // A fresh screen reads the stored denial and offers the system settings. Next now opens
        // the app details page instead of asking again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.permissions_go_to_settings_text).getVisibility());
        again.findViewById(R.id.permissions_next_button).performClick();
        Intent settings = shadowOf(again).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.drabelia.android", settings.getDataString());
        again.findViewById(R.id.permissions_nope_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // Allowed in the system settings: nothing is missing, next leads straight on.
        shadowOf(again.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once camera is granted too, nothing is missing, so next starts the main screen without a
        // permission request.
        PermissionsActivity granted = start(PermissionsActivity.class, open);
        assertEquals("GRANTED", status(granted, R.id.permissions_status_camera));
        granted.findViewById(R.id.permissions_next_button).performClick();
        assertNull("nothing left to ask", shadowOf(granted).getLastRequestedPermission());
        assertEquals(MainActivity.class.getName(), shadowOf(granted).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ------------------------------------------------------------------------------

    static String status(android.app.Activity screen, int id) {
        // Returns the status text of the view with the given id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The sub-screen in front. */
    static PreferenceFragment current(SettingsActivity settings) {
        // Idling first lets any fragment transaction from the last tap commit before the container
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_container);
    }

    static Preference pref(SettingsActivity settings, String key) {
        // Looks only in the fragment in front, so a key from another sub-screen fails the
        // assertion.
        Preference pref = current(settings).findPreference(key);
        assertNotNull(key, pref);
        return pref;
    }

    static ListView list(SettingsActivity settings) {
        // The preference list uses the platform's android.R.id.list id.
        return current(settings).getView().findViewById(android.R.id.list);
    }

    /** Taps the row of the screen's list. */
    static void clickRow(SettingsActivity settings, int row) {
        ListView list = list(settings);
        // The row's view and id are taken from the adapter, as a real tap on that row would supply
        // them.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        // Idling after the tap lets dialogs, toasts and screen changes caused by the tap appear
        // before the caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of that setting. */
    static void click(SettingsActivity settings, String key) {
        ListView list = list(settings);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only Preference items are matched, and the first row whose key equals the given key
            // is tapped.
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                clickRow(settings, i);
                return;
            }
        }
        // A missing key fails the test instead of tapping nothing.
        throw new AssertionError("no row " + key);
    }

    static void open(SettingsActivity settings, String key) {
        PreferenceFragment before = current(settings);
        click(settings, key);
        // open expects the tapped row to replace the fragment in front. A plain setting row would
        // fail this check.
        assertNotSame("a sub-screen opened for " + key, before, current(settings));
    }

    static void up(SettingsActivity settings) {
        // The home item must take the activity back to SettingsMainFragment, which the next open
        // starts from.
        shadowOf(settings).clickMenuItem(android.R.id.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(settings) instanceof SettingsActivity.SettingsMainFragment);
    }

    /** Taps a text setting, types the value and presses OK. */
    static void type(SettingsActivity settings, String key, String value) {
        // The tap opens the preference's dialog, and the value is written into that preference's
        // own EditText.
        click(settings, key);
        ((EditTextPreference) pref(settings, key)).getEditText().setText(value);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing OK is what stores the value and runs its change handling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a list setting and picks the entry. */
    static void choose(SettingsActivity settings, String key, String entry) {
        click(settings, key);
        // Preference dialogs are platform android.app dialogs, not androidx ones.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView entries = dialog.getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are compared by their shown text, for example "1 km", not by the stored
            // value.
            if (entry.equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                // The index is also passed as the item id.
                entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // An entry that isn't offered fails the test.
        throw new AssertionError("no entry " + entry);
    }

    static long count(Class<?> type) {
        try {
            // Any exception counts as zero, so conditions polled by waitFor keep waiting instead
            // of failing.
            return com.drabelia.android.db.Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    /** An e-mail app on the device, as the support e-mail needs one. */
    static void installMailApp() throws Exception {
        // Registers one activity that handles SENDTO with the mailto scheme in the default
        // category, so mail intents resolve.
        android.content.ComponentName mail = new android.content.ComponentName("com.example.mail", "com.example.mail.Compose");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(App.get().getPackageManager());
        pm.addActivityIfNotPresent(mail);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SENDTO);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, filter);
    }

    /** The e-mail inside the chooser the app started. */
    static Intent mailOf(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail inside the chooser must already point at the registered mail app.
        assertEquals("com.example.mail", mail.getComponent().getPackageName());
        return mail;
    }

    static boolean posted(StandInServer server, String path) {
        // A POST only counts if it returned status 200.
        return served(server, "POST", path);
    }

    static boolean requested(StandInServer server, String path) {
        // A GET only counts if it returned status 200.
        return served(server, "GET", path);
    }

    static boolean served(StandInServer server, String method, String path) {
        // The recorded requests are read while holding server.state()'s monitor. A request that
        // didn't return status 200 never matches.
        synchronized (server.state()) {
            for (JsonElement e : server.requests()) {
                JsonObject r = e.getAsJsonObject();
                if (method.equals(r.get("method").getAsString()) && path.equals(r.get("path").getAsString())
                        && r.get("status").getAsInt() == 200) {
                    return true;
                }
            }
            return false;
        }
    }
}
