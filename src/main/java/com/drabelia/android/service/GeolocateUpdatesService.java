/*
 * Captures one location fix, stamps it onto every queued local update that has no location yet,
 * and then requests a send-only sync and stops. The static start helpers decide whether to run the
 * service at all. They check permissions, the tracking preference, operating hours and the static
 * running flag, which onCreate sets and onDestroy clears. Once started, onCreate connects a Google
 * Play services location client and arms a timeout, and onConnected asks for frequent
 * high-accuracy updates. onLocationChanged takes the first fix that is accurate enough or late
 * enough, writes it to eight tables and calls sendAndStop. If no fix is taken, the timeout calls
 * sendAndStop instead.
 */
package com.drabelia.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.drabelia.android.App;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.HazardUpdate;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.model.JobEvent;
import com.drabelia.android.model.JobNoteUpdate;
import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.model.ShiftStateUpdate;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PermissionsChecker;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.worker.SingleSendWorker;

import java.sql.SQLException;
import java.util.Date;
import java.util.GregorianCalendar;

public class GeolocateUpdatesService extends Service implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {

    public static final String TAG = "GeolocateUpdatesService";

    /**
     * Time budget in milliseconds: from 5000 ms on, any fix is used whatever its accuracy, and at
     * twice this, 10000 ms, the timeout gives up on location.
     */
    private static final long MAX_ALLOWED_DURATION = 5000;

    /**
     * Process-wide flag read by isRunning, so the start helpers don't start a second instance; set
     * in onCreate and cleared in onDestroy.
     */
    static boolean running;

    public GoogleApiClient client;
    /**
     * Wall-clock start of this run in milliseconds, the base for the elapsed time checked in
     * onLocationChanged.
     */
    long startTime;

    /**
     * Ends a run that gets no usable fix, which onLocationChanged alone never would: at twice
     * MAX_ALLOWED_DURATION the queued updates are sent without a location. Cleared in onDestroy.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());

    /**
     * Whether or not the service is running.
     *
     * @return running
     */
    public static boolean isRunning() {
        return running;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        startTime = new Date().getTime();
        VWLog.i(TAG, "Started");
        // connect is asynchronous: the client later calls back onConnected or onConnectionFailed
        // on this service, so location requests wait for onConnected.
        client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        client.connect();
        timeoutHandler.postDelayed(() -> {
            VWLog.i(TAG, "No usable location in time. Sending without one.");
            sendAndStop();
        }, 2 * MAX_ALLOWED_DURATION);

        Notifier.startBackgroundServices(this, this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // requestLocationUpdates needs a granted location permission, so it is checked again here
        // at the point of use.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Both location permissions are required; without them just send and stop.
            SyncScheduler.scheduleSendOnlySync(this);
            // stopSelf runs onDestroy, which clears the running flag and cancels the pending
            // timeout.
            stopSelf();
            return;
        }
        // Fixes are requested every 100 ms, so several candidates can arrive within the 5000 ms
        // budget; each goes to onLocationChanged until sendAndStop removes this listener.
        LocationServices.FusedLocationApi.requestLocationUpdates(client, LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setInterval(100), this);
    }

    /**
     * No handling here; if updates stop arriving, the timeout armed in onCreate still ends the
     * run.
     */
    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onLocationChanged(Location location) {
        long duration = new Date().getTime() - startTime;
        VWLog.i(TAG, "Got a location: %s. Elapsed time is %d ms", String.valueOf(location), duration);
        // Accuracy is in meters. For example, a fix at 3200 ms with 45 m accuracy is rejected and
        // the next one awaited, while a 20 m fix at any time, or a 45 m fix at 5100 ms, is used.
        if (location.getAccuracy() < 30 || duration >= MAX_ALLOWED_DURATION) {
            VWLog.i(TAG, "Using location.");
            try {
                // Each statement stamps latitude, longitude, fix time and accuracy only onto rows
                // whose mobile_effective_at is still null, so rows stamped by an earlier run keep
                // their location; all values are bound as strings.
                int pauseEventsUpdatedCount = Daos.get(JobEvent.class).executeRaw("update job_events set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                int cfUpdatesUpdatedCount = Daos.get(CustomFieldUpdate.class).executeRaw("update cf_updates set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                int cfImageUpdatesUpdatedCount = Daos.get(ImageCustomFieldUpdate.class).executeRaw("update cf_image_updates set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                int pdfUpdatesUpdatedCount = Daos.get(ProofOfDeliveryUpdate.class).executeRaw("update pod_updates set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                int stepCompletionUpdatedCount = Daos.get(StepCompletion.class).executeRaw("update step_completions set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                int shiftStateUpdateCount = Daos.get(ShiftStateUpdate.class).executeRaw("update shiftstateupdate set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                Daos.get(HazardUpdate.class).executeRaw("update hazard_updates set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                Daos.get(JobNoteUpdate.class).executeRaw("update job_note_updates set mobile_lat = ?, mobile_lng = ?, mobile_effective_at = ?, mobile_accuracy = ? where mobile_effective_at is null",
                        String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()),
                        String.valueOf(location.getTime()),
                        String.valueOf(location.getAccuracy()));
                // Hazard and job note updates are stamped, but they are not counted in this log
                // line.
                VWLog.i(TAG, "Updated %d cf_updates, %d cf_image_updates, %d pod_updates, %d step_completions, %d (un)pause events, %d shift changes", cfUpdatesUpdatedCount, cfImageUpdatesUpdatedCount, pdfUpdatesUpdatedCount, stepCompletionUpdatedCount, pauseEventsUpdatedCount, shiftStateUpdateCount);
            } catch (SQLException e) {
                // An SQLException skips the tables after the failing statement, but sendAndStop
                // below still requests the sync.
                e.printStackTrace();
            }
        } else {
            // Rejected fix: the run goes on, waiting for the next update or the timeout.
            VWLog.i(TAG, "Accuracy too low and more time allowed. Not using location.");
            return;
        }
        sendAndStop();
    }

    /** Ends the run: no more location updates, the queued updates are sent, and the service stops. */
    private void sendAndStop() {
        // Removing updates from a client that never connected, as when the timeout fires first,
        // may throw; the catch keeps that from skipping the sync and stop below.
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(client, this);
            client.disconnect();
        } catch (Exception e) {
            // We don't want to crash on this.
            VWLog.i(TAG, "Exception occurred: %s", e.toString());
        }
        // After a used fix, the sync is requested after stamping so that the queued updates go
        // out carrying the location. Stopping the service runs onDestroy, which clears the
        // running flag.
        SyncScheduler.scheduleSendOnlySync(this);
        // The explicit intent names this service class, so this running instance is the one
        // stopped, as stopSelf would do.
        stopService(new Intent(this, GeolocateUpdatesService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling the timeout keeps a stopped service from running sendAndStop a second time
        // later.
        timeoutHandler.removeCallbacksAndMessages(null);

        running = false;
        VWLog.i(TAG, "Stopped");
    }

    /**
     * Connection failures are not handled here; the 10000 ms timeout then sends without a location
     * and stops the service.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    /**
     * Request that geolocation is included with updates, if available. Otherwise, sends only.
     * @param context
     */
    public static void startGeolocationAndSend(Context context) {
        // If any condition fails, the service is not started and only a send-only sync is
        // scheduled right away.
        if (!PermissionsChecker.hasAllForegroundLocationPermissions(context) || !App.prefs().getPositionTrackingEnabled() || !OperatingHoursHelper.isDuringOperatingHours(new GregorianCalendar(), App.prefs())) {
            VWLog.i(TAG, "Skipping geolocation, as location is disabled, we're outside of operating hours, or we don't have Location permissions.");
            SyncScheduler.scheduleSendOnlySync(context);
        } else if (!isRunning()) {
            VWLog.i(TAG, "Starting geolocation service...");
            context.startService(new Intent(context, GeolocateUpdatesService.class));
        } else {
            // A sync is still scheduled now; the running instance schedules another one when it
            // finishes.
            VWLog.i(TAG, "Not starting geolocation service, because it is already running");
            SyncScheduler.scheduleSendOnlySync(context);
        }
    }

    /**
     * Request that geolocation is included with job updates, if available. Otherwise, starts the ordered job update sender.
     * On Android 14 and higher geolocation is always skipped.
     * @param context
     */
    public static void startGeolocationAndUpdateJob(Context context) {
        // The skip message logged here is the shared one, even though the SDK level alone decides
        // this branch; the worker is started by the ordered job update sender name.
        Integer sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            VWLog.i(TAG, "Skipping geolocation, as location is disabled, we're outside of operating hours, or we don't have Location permissions.");
            SingleSendWorker.startSingleSendWorker(context, "com.drabelia.android.SingleSendService.OrderedJobUpdateSender");
        } else
            {
            // Below Android 14 the same three checks as in startGeolocationAndSend decide, but the
            // fallback is the ordered job update sender instead of a send-only sync.
            if (!PermissionsChecker.hasAllForegroundLocationPermissions(context) || !App.prefs().getPositionTrackingEnabled() || !OperatingHoursHelper.isDuringOperatingHours(new GregorianCalendar(), App.prefs())) {
                VWLog.i(TAG, "Skipping geolocation, as location is disabled, we're outside of operating hours, or we don't have Location permissions.");
                SingleSendWorker.startSingleSendWorker(context, "com.drabelia.android.SingleSendService.OrderedJobUpdateSender");
            } else if (!isRunning()) {
                VWLog.i(TAG, "Starting geolocation service...");
                // From Android 8, a background caller must use startForegroundService, which the
                // platform expects to be followed by startForeground within a few seconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(new Intent(context, GeolocateUpdatesService.class));
                } else {
                    context.startService(new Intent(context, GeolocateUpdatesService.class));
                }
            } else {
                // Unlike startGeolocationAndSend, nothing is scheduled here while an instance
                // runs; that instance requests its own send-only sync when it finishes.
                VWLog.i(TAG, "Not starting geolocation service, because it is already running");
            }
        }
    }
}
