package com.drabelia.android.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import stub.server.StandInServer;

/**
 * Runs the app as Android would start it (App from the manifest, then its screens) against the
 * server stand-in, started on a free port of this machine for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    public static final String ALEX = "alex@drabelia.com", ALEX_PASSWORD = "alex-pass-1";

    protected StandInServer server;
    static int serverPort;

    @Before
    public void startServer() throws Exception {
        freshProcess();
        startWorkManager();
        if (Boolean.getBoolean("app.log")) org.robolectric.shadows.ShadowLog.stream = System.out;
        server = StandInServer.start(0);
        serverPort = server.port();
        App.prefs().setServerName(server.serverName());
        System.setProperty("drabelia.geocoder.url", server.baseUrl());
    }

    @After
    public void stopServer() throws Exception {
        // The app's background work ends with its process on a device: stop it before the next test.
        androidx.work.WorkManager.getInstance(App.get()).cancelAllWork();
        java.lang.reflect.Field sender = com.drabelia.android.session.AutomaticUpdateSender.class.getDeclaredField("instance");
        sender.setAccessible(true);
        if (sender.get(null) != null) com.drabelia.android.session.AutomaticUpdateSender.getInstance().stop(); // its polling thread
        long end = System.currentTimeMillis() + 20000;
        while (com.drabelia.android.api.SyncState.isSyncRunning() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // what the background threads still post to the main thread runs now, while this test's
        // application is there, and not at the start of the next test
        end = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        server.stop();
    }

    /**
     * Each test is a new install in a new process on a device. Robolectric gives each test a new
     * application, but the app's static state (settings helper, database helper, HTTP clients,
     * sync flags) would survive in this JVM: it is cleared as a new process would have it.
     */
    static void freshProcess() throws Exception {
        String[][] statics = {
                {"com.drabelia.android.App", "prefsHelper"},
                {"com.drabelia.android.db.DB", "instance"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "ok"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "permissiveOk"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "cache"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "currentEndpoint"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "currentPlacesEndpoint"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "currentTelemetryEndpoint"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "telemetryAdapterInstance"},
                {"com.drabelia.android.network.rest.VworkServiceInstance", "placesAdapterInstance"},
                {"com.drabelia.android.session.AutomaticUpdateSender", "instance"},
                {"com.drabelia.android.session.AutomaticReminderSession", "INSTANCE"},
        };
        java.lang.reflect.Field providers = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        providers.setAccessible(true);
        ((java.util.Map<?, ?>) providers.get(null)).clear();
        for (String[] name : statics) {
            java.lang.reflect.Field field = Class.forName(name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (String[] name : new String[][] {{"com.drabelia.android.api.SyncScheduler", "lastSyncTime"}}) {
            java.lang.reflect.Field field = Class.forName(name[0]).getDeclaredField(name[1]);
            field.setAccessible(true);
            field.set(null, 0L);
        }
        com.drabelia.android.api.SyncState.INSTANCE.setSyncRunning(false);
        com.drabelia.android.ui.jobdetail.JobDetailsActivity.active = false;
        java.lang.reflect.Constructor<?> presenter = com.drabelia.android.ui.messaging.MessagingPresenterImpl.class.getDeclaredConstructor();
        presenter.setAccessible(true);
        java.lang.reflect.Field instance = com.drabelia.android.ui.messaging.MessagingPresenterImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, presenter.newInstance());
    }

    /**
     * What the merged manifest's androidx.startup provider does on a device: WorkManager starts
     * with the application. Robolectric starts no providers, and a new application comes with
     * each test, so the instance of the previous test is dropped first.
     */
    static void startWorkManager() throws Exception {
        for (String name : new String[] {"sDefaultInstance", "sDelegatedInstance"}) {
            java.lang.reflect.Field field = androidx.work.impl.WorkManagerImpl.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // the process name said outright: WorkManager runs work only in the app's main process
        androidx.work.WorkManager.initialize(App.get(), new androidx.work.Configuration.Builder()
                .setDefaultProcessName(App.get().getPackageName()).build());
    }

    /** Closes the screens left open as the system would, so none is still "active" in the next test. */
    public static void closeAll(ActivityController<?>... screens) {
        for (ActivityController<?> c : screens) {
            try {
                if (c != null) c.pause().stop().destroy();
            } catch (RuntimeException | AssertionError e) {
                // already closed
            }
        }
        // a screen that failed half-way through its start is not stopped above
        com.drabelia.android.ui.jobdetail.JobDetailsActivity.active = false;
    }

    /** The newest request the stand-in got with this method and a path ending so. */
    protected com.google.gson.JsonObject lastRequest(String method, String pathEnd) {
        synchronized (server.state()) {
            for (int i = server.requests().size() - 1; i >= 0; i--) {
                com.google.gson.JsonObject r = server.requests().get(i).getAsJsonObject();
                if (method.equals(r.get("method").getAsString()) && r.get("path").getAsString().endsWith(pathEnd)) return r;
            }
        }
        throw new AssertionError("no " + method + " " + pathEnd);
    }

    /** Runs the main looper until the condition holds; background threads work meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, false);
    }

    /**
     * As waitFor, asking again every 5 s (as a user presses Sync again): the app drops a sync
     * request that comes within 4 s of the last one or while another sync runs.
     */
    public static void waitFor(String what, BooleanSupplier condition, Runnable askAgain) {
        long[] next = {System.currentTimeMillis() + 5000};
        waitFor(what, () -> {
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > next[0]) {
                askAgain.run();
                next[0] = System.currentTimeMillis() + 5000;
            }
            return false;
        });
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the login screen; the first start of an install resets the server name, so the user sets it. */
    public static LoginActivity openLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        App.prefs().setServerName(StandInServer.HOST + ":" + serverPort);
        return login;
    }

    /** The login screen as a new user sees it: types the e-mail and password and presses Log in. */
    public static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        Button button = login.findViewById(R.id.login_button);
        assertTrue("login button enabled", button.isEnabled());
        button.performClick();
        return login;
    }

    /** Logs in and returns the activity that the login screen started next. */
    public static Intent logIn(String email, String password) {
        LoginActivity login = typeLogin(email, password);
        waitFor("the login to finish", login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }
}
