package com.drabelia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationManagerCompat;

import com.drabelia.android.App;
import com.drabelia.android.db.DB;
import com.drabelia.android.model.Device;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.service.NotificationState;
import com.drabelia.android.service.OperatingHoursService;
import com.drabelia.android.service.ServiceManager;
import com.drabelia.android.ui.LoginActivity;

import retrofit.RetrofitError;

/**
 * Ends the user's session. The REST interface has no logout call, so on the server side the
 * session ends by unregistering this device from push messages (PUT devices/{installation_id}.json
 * with an empty token, sent with the old token). Locally, the session preferences set at login are
 * cleared, every database table is emptied (unsent changes included, as the logout dialog warns),
 * tracking, alarms and notifications are stopped.
 */
public class LogoutManager {
    private static final String TAG = "LogoutManager";

    /**
     * Logs out on request. The local state is cleared before this returns; the server call runs on
     * a background thread and may finish later. The token is passed in because callers clear the
     * stored one straight away.
     */
    public static void doLogout(Context context, final String token) {
        final Context appContext = context.getApplicationContext();
        if (token != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    unregisterDevice(appContext, token);
                }
            }, "LogoutThread").start();
        }
        clearSession(appContext);
    }

    /**
     * Logs out because the server rejected the token or the server was changed. No server call is
     * made: the token is no longer accepted, or belongs to the previous server. Callers send the
     * user to the login screen themselves.
     */
    public static void doForceLogout(Context context, String token) {
        VWLog.i(TAG, "Forced logout" + (token == null ? " without a session" : ""));
        clearSession(context.getApplicationContext());
    }

    /**
     * Replaces the task with the login screen, so back does not return to the logged-out screens.
     */
    public static void bounceToLoginScreen(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    private static void unregisterDevice(Context context, String token) {
        try {
            Device device = new Device("", context);
            VworkServiceInstance.get().putDevice(device.installation_id, JsonWrapper.wrap("device", device), token);
            VWLog.i(TAG, "Device unregistered from push messages");
        } catch (RetrofitError e) {
            VWLog.e(TAG, "Unable to unregister device at logout", e);
        }
    }

    private static void clearSession(Context context) {
        PrefsHelper prefs = App.prefs();

        // Stop what runs on behalf of the user.
        ServiceManager.stopPositionTrackingService(context);
        OperatingHoursService.cancelOperatingHoursServiceWakeUp(context);
        AutoShiftOnReceiver.cancelAlarm(context);

        // The session preferences UserSessionManager stores, and the per-session state. The last
        // e-mail, a saved password, the server name and the settings stay.
        prefs.setAccessToken(null);
        prefs.setSessionId(null);
        prefs.setUserCredentialCookie(null);
        prefs.setUserId(null);
        prefs.setUserFullName(null);
        prefs.setUserPermissions(null);
        prefs.setInvoicePermission(null);
        prefs.setCustomerPermission(null);
        prefs.setAccountId(null);
        prefs.setAccountName(null);
        prefs.setDefaultTaxRate(null);
        prefs.setCurrencySymbol(null);
        prefs.setDefaultHazardDeclaration(null);
        prefs.setMobileLimitDuration(0);
        prefs.setIsAccountActive(null);
        prefs.setAccountState(null);
        prefs.setUpgradeVersionInfo(null);
        prefs.setLastSyncTime(null);
        prefs.setLastServerTimeOffset(null);
        prefs.setOnShift(null);
        prefs.setShiftModificationTime(null);
        prefs.setAutoShiftOnTime(null);
        prefs.setFCMSendSuccess(false);

        // Jobs, updates, messages, workers, customers, ...
        DB.get(context).truncateAll(context);

        NotificationState.clearJobNotificationState(null);
        NotificationState.clearNotifiedMessages();
        NotificationManagerCompat.from(context).cancelAll();

        VWLog.i(TAG, "Session cleared");
    }
}
