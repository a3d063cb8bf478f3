/*
 * Listens for the device's default network becoming available and, each time it does, counts
 * pending local updates off the main thread and schedules a send-only sync when there is at least
 * one. Nothing listens until registerConnectivityCallback runs; it keeps the created instance in
 * the static shared field. The nested task splits the work: the database count runs in
 * doInBackground and the scheduling in onPostExecute. Two static helpers read the active network
 * and turn its type into a localized label for display.
 */
package com.drabelia.android.util;

import android.content.Context;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.DB;

/**
 * The connectivity manager does much more then it's name suggests
 * The class operates as a service. It listens to network/connectivity changes and fires an
 * update procedure in the background based on the new connectivity properties
 */
public class ConnectivityManager {

    static String TAG = "ConnectivityManager";
    static ConnectivityManager shared;

    /**
     * Each call builds a new instance and registers another callback, replacing the reference held
     * in shared.
     */
    public static void registerConnectivityCallback() {
        shared = new ConnectivityManager();
        shared.registerAsyncTask();
    }

    /**
     * The callback is registered through the application context's connectivity service, so it is
     * tied to no activity; only onAvailable starts work, while onLost just logs.
     */
    public void registerAsyncTask() {
        android.net.ConnectivityManager.NetworkCallback networkCallback = new android.net.ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                VWLog.i(TAG, "ConnectivityManager onAvailable");
                // An AsyncTask instance can run only once, so every availability event needs a
                // fresh task.
                new LoadFromDbAsyncTask().execute();
            }

            @Override
            public void onLost(Network network) {
                VWLog.i(TAG, "ConnectivityManager onLost");
            }
        };

        android.net.ConnectivityManager connectivityManager =
                (android.net.ConnectivityManager) App.get().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    /**
     * Returns null when there is no active network.
     */
    public static NetworkInfo getNetworkInfo() {
        return ((android.net.ConnectivityManager) App.get().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /**
     * Puts a localized type name into the sync_activity_network_type format; with no active
     * network the plain "none" string comes back without that format.
     */
    public static String getNetworkType() {
        NetworkInfo info =
                ((android.net.ConnectivityManager) App.get().getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

        Context context = App.get().getApplicationContext();

        if (info == null) {
            return context.getString(R.string.network_connection_none);
        }

        String networkName;

        switch (info.getType()) {
            case android.net.ConnectivityManager.TYPE_BLUETOOTH:
                networkName =
                        context.getString(
                                R.string.sync_activity_network_type,
                                context.getString(R.string.network_connection_type_bluetooth));
                break;

            case android.net.ConnectivityManager.TYPE_ETHERNET:
                networkName =
                        context.getString(
                                R.string.sync_activity_network_type,
                                context.getString(R.string.network_connection_type_ethernet));
                break;

            // The mobile label also takes the subtype name reported by NetworkInfo as a format
            // argument.
            case android.net.ConnectivityManager.TYPE_MOBILE:
                networkName =
                        context.getString(
                                R.string.sync_activity_network_type,
                                context.getString(
                                        R.string.network_connection_type_mobile, info.getSubtypeName()));
                break;

            case android.net.ConnectivityManager.TYPE_WIFI:
                networkName =
                        context.getString(
                                R.string.sync_activity_network_type,
                                context.getString(R.string.network_connection_type_wifi));
                break;

            case android.net.ConnectivityManager.TYPE_WIMAX:
                networkName =
                        context.getString(
                                R.string.sync_activity_network_type,
                                context.getString(R.string.network_connection_type_wimax));
                break;

            // Any type not listed above, for example a VPN, gets the unknown label.
            default:
                networkName =
                        context.getString(
                                R.string.sync_activity_network_type,
                                context.getString(R.string.network_connection_type_unknown));
                break;
        }

        return networkName;
    }

    /**
     * doInBackground yields true only when the pending-update count is above zero, and with a
     * count of zero onPostExecute schedules nothing.
     */
    private class LoadFromDbAsyncTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            return DB.countPendingUpdates(App.get().getApplicationContext()) > 0;
        }

        @Override
        protected void onPostExecute(Boolean hasUpdates) {
            if (hasUpdates) {
                SyncScheduler.scheduleSendOnlySync(App.get().getApplicationContext());
            }
        }
    }
}
