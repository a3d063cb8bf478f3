/*
 * Robolectric tests that drive LoginActivity and MainActivity against the test server kept by
 * AppRun, then check stored preferences, database row counts and the server's request log. Each
 * test either logs in through AppRun's logIn helper or opens the login screen directly. started
 * finds the next screen by draining the shadow activity's queue of started intents. requested
 * scans the server's recorded requests while holding the lock on the server's state object.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Message;
import com.drabelia.android.model.Worker;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.ui.LoginActivity;
import com.drabelia.android.ui.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Logging in (password, QR code, link), a refused login and logging out. */
public class LoginTest extends AppRun {

    @Test
    public void logsInWithPasswordAndShowsTheWorkersJobs() throws Exception {
        // logIn hands back the intent the login screen started next, which for a good password is
        // MainActivity.
        Intent next = logIn(ALEX, ALEX_PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(requested("POST", "/mobile/v4/user_session.json"));
        // The login has already stored the token, the user id 11 and these worker, group and
        // message rows before MainActivity starts.
        assertEquals("tok-alex-11", App.prefs().getAccessToken());
        assertEquals(Long.valueOf(11), App.prefs().getUserId());
        assertEquals(2, Daos.get(Worker.class).countOf());
        assertEquals(2, Daos.get(Group.class).countOf());
        assertEquals(1, Daos.get(Message.class).countOf());

        // Jobs load only after MainActivity starts, so the test waits for one known row before
        // reading all the rows at once.
        MainActivity main = start(MainActivity.class, next);
        waitFor("Alex's jobs in the list", () -> Screens.text(main).contains("Filter change"));
        String rows = Screens.text(main);
        for (String label : new String[] {"Steam wand leaking", "Compressor noisy", "Deliver hoist parts", "Quote: replace hoist"}) {
            assertTrue(label + " in " + rows, rows.contains(label));
        }
        // A job that belongs to another user must not appear, so the list holds only the logged-in
        // user's jobs.
        assertFalse("Sam's job is not Alex's", rows.contains("Compressor check"));
        assertTrue(requested("GET", "/mobile/v4/jobs.json"));
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndEmptyFieldsDisableLogin() {
        LoginActivity login = openLogin();
        EditText email = login.findViewById(R.id.login_email), password = login.findViewById(R.id.login_password);
        Button button = login.findViewById(R.id.login_button);
        // The button is enabled only while both fields hold text; each case is checked, including
        // clearing the e-mail after both were filled.
        assertFalse("nothing typed", button.isEnabled());
        email.setText(ALEX);
        assertFalse("no password", button.isEnabled());
        password.setText("not-the-password");
        assertTrue(button.isEnabled());
        email.setText("");
        assertFalse("no e-mail", button.isEnabled());
        email.setText(ALEX);

        button.performClick();
        // The error comes back from the server, so the dialog shows later; waitFor polls until it
        // is an AlertDialog and showing.
        waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Screens.text(dialog.getWindow().getDecorView()).contains("Your e-mail address or password is incorrect"));
        // A refused login keeps the login screen open, starts no MainActivity and stores no token.
        assertFalse(login.isFinishing());
        assertNull(started(login, MainActivity.class));
        assertNull(App.prefs().getAccessToken());
    }

    @Test
    public void logsInWithTheTokenOfAQrCodeAndOfALink() {
        // The QR code: Scan, the scanner answers with the code's JSON.
        LoginActivity login = start(LoginActivity.class, null);
        // Granting CAMERA first lets the scan button start the scanner at once rather than asking
        // for the permission.
        shadowOf(login.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        login.findViewById(R.id.login_scan_button).performClick();
        // The scanner is started for a result, and receiveResult hands back the code's JSON under
        // BARCODE_VALUE as the scanner would.
        Intent scan = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(BarcodeScannerActivity.class.getName(), scan.getComponent().getClassName());
        JsonObject code = new JsonObject();
        code.addProperty("server", server.serverName());
        code.addProperty("user_credentials", "tok-alex-11");
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("BARCODE_VALUE", code.toString()));
        waitFor("the QR login", login::isFinishing);
        assertNotNull(started(login, MainActivity.class));
        assertEquals("tok-alex-11", App.prefs().getAccessToken());
        // The token is checked with a GET of the session carrying it in the query, where the
        // password path uses a POST.
        assertTrue(requested("GET", "/mobile/v4/user_session.json", "tok-alex-11"));

        // The link, as a browser opens it: it reaches the login screen, which logs in with its token.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/user?user_credentials=tok-sam-12&host=" + server.serverName()));
        // Resolving the VIEW intent through the package manager shows that such links are routed
        // to LoginActivity.
        ResolveInfo target = login.getPackageManager().resolveActivity(link, 0);
        assertEquals(LoginActivity.class.getName(), target.activityInfo.name);
        LoginActivity fromLink = start(LoginActivity.class, link);
        // The login screen finishes itself once logged in; user id 12 afterwards shows the link's
        // token replaced the session from the QR code.
        waitFor("the link login", fromLink::isFinishing);
        assertNotNull(started(fromLink, MainActivity.class));
        assertEquals("tok-sam-12", App.prefs().getAccessToken());
        assertEquals(Long.valueOf(12), App.prefs().getUserId());
        assertTrue(requested("GET", "/mobile/v4/user_session.json", "tok-sam-12"));
    }

    @Test
    public void logsOutFromTheDrawer() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        // More than three stored jobs means the first job load has finished.
        waitFor("the jobs", () -> jobs() > 3);

        NavigationView nav = main.findViewById(R.id.nav_view);
        // performIdentifierAction fires the drawer item as a tap would, which shows a confirmation
        // dialog.
        nav.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posted before the checks below.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        Intent next = started(main, LoginActivity.class);
        assertNotNull("the login screen started", next);
        assertTrue(main.isFinishing());
        assertNull(App.prefs().getAccessToken());
        // The user id going back to -1 and the job table emptying finish later than the token
        // clear, so they are waited for.
        waitFor("the session and the jobs to be cleared", () -> App.prefs().getUserId() == -1 && jobs() == 0);

        // Opened with the intent logout produced, the login screen must not log in again by
        // itself.
        LoginActivity again = start(LoginActivity.class, next);
        assertFalse("stays on the login form", again.isFinishing());
        assertNull(started(again, MainActivity.class));
        assertEquals(View.VISIBLE, again.findViewById(R.id.login_button).getVisibility());
    }

    /**
     * A SQLException becomes an AssertionError so the count can be used inside waitFor lambdas.
     */
    static long jobs() {
        try {
            return Daos.get(Job.class).countOf();
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    /** The activity's start of that screen, or null (other starts, e.g. permission requests, aside). */
    static Intent started(Activity activity, Class<? extends Activity> screen) {
        // getNextStartedActivity removes each intent it returns, so intents skipped here are lost
        // and a second call for the same screen returns null.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** Whether the stand-in served that request (with that token, when given) without an error. */
    boolean requested(String method, String path, String... token) {
        // The log is read under the same lock as the server's state, so it cannot change while
        // being scanned.
        synchronized (server.state()) {
            for (JsonElement e : server.requests()) {
                JsonObject r = e.getAsJsonObject();
                // Method and path must match exactly and the status must be 200; a given token
                // only has to occur in the text of the query JSON, e.g. "tok-sam-12".
                if (method.equals(r.get("method").getAsString()) && path.equals(r.get("path").getAsString())
                        && r.get("status").getAsInt() == 200
                        && (token.length == 0 || String.valueOf(r.get("query")).contains(token[0]))) {
                    return true;
                }
            }
            return false;
        }
    }
}
