/*
 * Decides whether a sync may start, combining process-wide static flags with the stored access
 * token, network connectivity and the background data policy preference. Callers bracket a sync
 * with setSyncRunning and can pause every sync with setDeferSync, and shouldSync reads both flags,
 * so their values are shared by all callers in the process. The checks run in a fixed order, and a
 * manual request bypasses only the final policy step, not the earlier refusals.
 */
package com.drabelia.android.sync;

import android.content.Context;
import android.net.NetworkInfo;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.util.ConnectivityManager;
import com.drabelia.android.util.NetworkUtils;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

/**
 * Stateful class for deciding whether a sync should run, relative to the current state
 * of the device and configuration options.
 */
public class SyncState {
    private static final String TAG = "Syncability";

    /**
     * Shared by every caller: shouldSync refuses while this is true, so it has to be cleared when
     * a sync ends or every later sync is rejected.
     */
    private static boolean syncRunning = false;
    private static boolean shouldDeferSync = false;
    /**
     * Only incremented, for the log line; setDeferSync does not reset it.
     */
    private static int deferredSyncCount = 0;

    public static boolean shouldSync(final Context context, final SyncEvents events, boolean manual) {
        PrefsHelper prefs = App.prefs();
        String backgroundDataPolicy = prefs.getBackgroundDataPolicy();

        // Deferral is checked first, so while it is set even a manual sync on a logged-out device
        // returns false and reports no error.
        if (shouldDeferSync) {
            VWLog.i(TAG, "Deferred a sync. Count is %d", ++deferredSyncCount);
            return false;
        }

        if (prefs.getAccessToken() == null) {
            VWLog.e(TAG, "User is logged out.");

            // Only manual requests record an app-level exception, but the event is sent either
            // way.
            if (manual) {
                App.get().setSyncException(context.getString(R.string.sync_error_user_logged_out));
            }
            events.send(101, context.getString(R.string.sync_error_user_logged_out), true);
            return false;
        }

        if (syncRunning) {
            VWLog.i(TAG, "Another sync is still running.");
            return false;
        }

        NetworkInfo networkInfo = ConnectivityManager.getNetworkInfo();
        boolean connected = new NetworkUtils(context).isConnected();
        VWLog.i(TAG, "Active network is: " + networkInfo);

        // For a manual request the error is surfaced through the app-level exception, an event and
        // a stored activity entry; a failed insert is only printed and the result is still false.
        if (!connected) {
            VWLog.i(TAG, "Network is not connected.");
            if (manual) {
                App.get().setSyncException(context.getString(R.string.sync_error_network_not_connected));
                events.send(101, context.getString(R.string.sync_error_no_data_connection), true);

                try {
                    Daos.get(SyncActivityEntry.class).create(new SyncActivityEntry(
                        0,
                        false,
                        context.getString(R.string.sync_activity_sync_with_server),
                        context.getString(R.string.sync_activity_error_no_connection),
                        null
                    ));
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }

        boolean shouldSync = false;

        // A null or unrecognised policy matches none of these branches and leaves shouldSync
        // false, so only a manual request goes ahead.
        if ("always".equals(backgroundDataPolicy)) {
            VWLog.i(TAG, "Background policy is 'always'.");
            shouldSync = true;
        }

        if ("never".equals(backgroundDataPolicy)) {
            VWLog.i(TAG, "Background policy is 'never'. App " + (App.get().isFocused() ? "has" : "does not have") + " focus. ");
            shouldSync = App.get().isFocused();
        }

        if ("operating_hours".equals(backgroundDataPolicy)) {
            VWLog.i(TAG, "Background policy is 'operating_hours'.");
            Calendar hereAndNow = Calendar.getInstance();
            hereAndNow.setTime(new Date());
            // Focus also allows a sync, so outside the configured hours with the app in the
            // foreground the result is still true.
            shouldSync = OperatingHoursHelper.isDuringOperatingHours(hereAndNow, prefs) || App.get().isFocused();
        }

        // Manual forces true here; for example, policy 'never' with the app unfocused gives false
        // || true = true.
        return shouldSync || manual;
    }

    public static void setDeferSync(boolean shouldDefer) {
        shouldDeferSync = shouldDefer;
    }

    public static void setSyncRunning(boolean isRunning) {
        syncRunning = isRunning;
    }

    public static boolean isSyncRunning() {
        return syncRunning;
    }

}
