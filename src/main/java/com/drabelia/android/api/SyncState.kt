/*
 * Decides whether a sync may start and holds the process-wide flags that drive that decision.
 * shouldSync checks, in order, the defer flag, the access token, the running flag, network
 * connectivity and finally the background data policy, which a forced sync can override.
 * setDeferSync and setSyncRunning are the only writers of those flags. shouldSync reads
 * syncRunning but never sets it, so callers must set it around the actual sync for the running
 * check to have any effect.
 */
package com.drabelia.android.api

import android.content.Context
import com.drabelia.android.App
import com.drabelia.android.R
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.util.ConnectivityManager
import com.drabelia.android.util.NetworkUtils
import com.drabelia.android.util.OperatingHoursHelper
import com.drabelia.android.util.VWLog
import java.sql.SQLException
import java.util.Calendar

object SyncState {
    private const val TAG = "Syncability"

    @JvmStatic
    fun shouldSync(context: Context, events: SyncEvents, isForcedSync: Boolean): Boolean {
        val sp = App.prefs()
        val backgroundDataPolicy = sp.backgroundDataPolicy
        // Deferral is checked before everything else, including login state, and applies to forced
        // syncs too. It only counts and logs the skipped request.
        if (shouldDeferSync) {
            deferredSyncCount++
            VWLog.i(TAG, "Deferred a sync. Count is %d", deferredSyncCount)
            return false;
        }
        val token = sp.accessToken;
        // Logged out: the error goes to events as IDLE in every case, but is stored in App
        // syncException only when the sync was forced.
        if (token == null) {
            VWLog.e(TAG, "User is logged out.")
            val errorMsg = context.getString(R.string.sync_error_user_logged_out)
            if (isForcedSync) {
                App.get().syncException = errorMsg
            }
            events.send(SyncProgress.IDLE.value, errorMsg, true)
            return false;
        }
        // A running sync rejects even forced requests, silently and with no event sent.
        if (syncRunning) {
            VWLog.i(TAG, "Another sync is still running.")
            return false;
        }
        val nu = NetworkUtils(context)
        val isConnected = nu.isConnected()
        VWLog.i(TAG, "Active network is: ${ConnectivityManager.getNetworkInfo()}")
        if (!isConnected) {
            VWLog.i(TAG, "Network is not connected.")
            // Only forced syncs report the missing connection: they set syncException, send an
            // IDLE event and write a failed SyncActivityEntry. Unforced ones just return false.
            // The message stored differs from the one sent to events.
            if (isForcedSync) {
                val errorMsg = context.getString(R.string.sync_error_network_not_connected)
                App.get().syncException =errorMsg

                events.send(SyncProgress.IDLE.value,
                        context.getString(R.string.sync_error_no_data_connection), true);

                // A database failure while recording the entry is printed and ignored, so false is
                // still returned.
                try {
                    Daos.get(SyncActivityEntry::class.java).create(SyncActivityEntry(0, false, context.getString(R.string.sync_activity_sync_with_server), context.getString(R.string.sync_activity_error_no_connection), null));
                } catch (e: SQLException) {
                    e.printStackTrace()
                }
            }
            return false;
        }

        // A missing or unknown policy value falls to else and gives false, which only a forced
        // sync overrides. 'never' still allows sync while the app has focus, and 'operating_hours'
        // allows it inside operating hours or while focused.
        var allowed = when (backgroundDataPolicy) {
            "always" -> {
                VWLog.i(TAG, "Background policy is 'always'.")
                true;
            }
            "never" -> {
                VWLog.i(TAG, "Background policy is 'never'. App ${if (App.get().isFocused) "has" else "does not have" } focus.")
                App.get().isFocused;
            }
            "operating_hours" -> {
                VWLog.i(TAG, "Background policy is 'operating_hours'.")
                val now = Calendar.getInstance(); // Current time
                if (OperatingHoursHelper.isDuringOperatingHours(now, sp) || App.get().isFocused) {
                    true;
                } else {
                    false;
                }
            }
            else -> false;
        };

        // Forcing is applied only after the policy check, so it overrides the policy but none of
        // the earlier checks.
        allowed = allowed || isForcedSync;

        return allowed;
    }

    @JvmStatic
    fun setDeferSync(defer: Boolean) {
        shouldDeferSync = defer;
    }

    @JvmStatic
    fun setSyncRunning(running: Boolean) {
        syncRunning = running;
    }

    @JvmStatic
    fun isSyncRunning(): Boolean {
        return syncRunning;
    }

    /**
     * Volatile so that values set by the setters on one thread are seen by shouldSync on another.
     */
    @Volatile
    private var shouldDeferSync = false;
    @Volatile
    private var deferredSyncCount = 0;
    @Volatile
    private var syncRunning = false;
}
