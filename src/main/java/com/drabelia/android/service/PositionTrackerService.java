/*
 * Keeps location updates running while position tracking is enabled, turning each fix into a
 * stored Beacon that is then scheduled for upload. setupPositionTrackingService starts or stops
 * the service through ServiceManager according to operating hours. onCreate checks login, the
 * tracking preference and permissions before it wires battery events, fused location updates and a
 * periodic upload worker. Battery broadcasts come back through enqueueWork to onHandleWork, which
 * updates onBattery and batteryLevel and re-requests locations when the power source changes.
 * Preference changes and the force-beacon broadcast also feed into setupLocationTracking or
 * processLocation, which share the listeners list and the location client.
 */
package com.drabelia.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;

import androidx.core.app.JobIntentService;
import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Beacon;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.OperatingHoursHelper;
import com.drabelia.android.util.PermissionsChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.api.worker.PositionWorker;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.session.AutomaticReminderSession;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Extends JobIntentService so work can be enqueued both from ServiceManager and from its own
 * battery receiver, and listens to the default shared preferences for tracking settings.
 */
public class PositionTrackerService extends JobIntentService
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    public static final String FORCE_BEACON_BROADCAST = "com.drabelia.android.service.PositionTrackerService.ForceSync";
    public static final String LOCATION_ACCURACY_AUTOMATIC = "automatic";
    public static final String LOCATION_ACCURACY_BATTERY_SAVING = "battery_saving";
    public static final String LOCATION_ACCURACY_BEST = "best_accuracy";
    private static final String TAG = "vwork.PositionTracker";
    private static final String ACTION_START_SERVICE = "start_service";
    private static final String ACTION_STOP_SERVICE = "stop_service";
    private static final double MS_TO_KMH_RATIO = 3.6;
    /**
     * Used for every enqueueWork call on this class, since JobIntentService needs the same ID each
     * time for the same service.
     */
    private static int JOB_ID = 3000;
    /**
     * The looper thread on which location update callbacks run; created in onCreate and quit in
     * onDestroy.
     */
    private static HandlerThread mLocThread;
    /**
     * The six request shapes are shared statics, built once by initializeLocationRequests and
     * handed out by reference.
     */
    private static LocationRequest locationRequestLowPowerDistance;
    private static LocationRequest locationRequestHighAccuracyDistance;
    private static LocationRequest locationRequestHighAccuracyFrequent;
    private static LocationRequest locationRequestHighAccuracyInfrequent;
    private static LocationRequest locationRequestLowPowerFrequent;
    private static LocationRequest locationRequestLowPowerInfrequent;
    private PrefsHelper prefsHelper;
    private BroadcastReceiver mBatteryInfoReceiver;
    private UserLocationRequestReceiver userLocationReceiver = null;
    /**
     * Holds the callbacks currently registered with fusedLocationProviderClient, one per request;
     * it is cleared whenever updates are removed.
     */
    private List<LocationCallback> listeners = new ArrayList<>();
    /**
     * Treated as unplugged until the first battery broadcast reaches onHandleWork, so tracking
     * starts with the battery-side requests.
     */
    private boolean onBattery = true;
    /**
     * The percent charge copied into each beacon; it stays 0 until onHandleWork first reads it.
     */
    private double batteryLevel = 0;
    /**
     * Null until setupLocationTracking runs; when onCreate exits early, listeners stays empty, so
     * the removal loops never dereference it.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Decides from the tracking preference and the current time whether the service should run,
     * and schedules a wake-up at the next operating-hours boundary when there is one. With
     * tracking disabled, the service is stopped and any pending wake-up is cancelled.
     */
    public static void setupPositionTrackingService(Context context) {
        PrefsHelper prefsHelper = App.prefs();
        if (prefsHelper.getPositionTrackingEnabled()) {
            if (OperatingHoursHelper.isDuringOperatingHours(Calendar.getInstance(), prefsHelper)) {
                ServiceManager.startPositionTrackingService(context);
            } else {
                ServiceManager.stopPositionTrackingService(context);
            }

            OperatingHoursHelper.NextEvent nextEvent = OperatingHoursHelper.calculateNextEvent(Calendar.getInstance(),
                    prefsHelper);
            // No wake-up is scheduled when calculateNextEvent finds no upcoming boundary.
            if (nextEvent != null) {
                OperatingHoursService.scheduleOperatingHoursServiceWakeUp(context, nextEvent.at);
            }
        } else {
            ServiceManager.stopPositionTrackingService(context);
            OperatingHoursService.cancelOperatingHoursServiceWakeUp(context);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before the early-exit check, so onDestroy, which follows stopSelf, can still use
        // it in disableLocationTracking.
        this.prefsHelper = new PrefsHelper(this);

        // The handler thread must exist before setupLocationTracking, which hands its looper to
        // requestLocationUpdates.
        setupHandlerThread();

        // Any failed condition stops the service before receivers or location updates are
        // registered. onDestroy copes because both receivers stay null and listeners stays empty.
        if (prefsHelper.getAccessToken() == null || !prefsHelper.getPositionTrackingEnabled()
                || !PermissionsChecker.hasAllForegroundLocationPermissions(this)) {
            VWLog.w(TAG, "Shutting down. Not supposed to be running or not logged in or no permissions.");
            stopSelf();
            return;
        }

        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
        // battery state at once and onBattery is settled soon after start.
        registerForBatteryEvents();

        setupLocationTracking();

        setupUploadServiceWithWorkManager();

        // Registered last, so a preference change cannot re-run setup before the client and
        // receivers exist.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterForBatteryEvents();
        // Removes updates before the looper thread is quit below.
        disableLocationTracking();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        destroyHandlerThread();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If called with no start action, start anyway (will register for battery events
        // and location changes).
        if (intent != null && intent.getAction() != null) {
            handleAction(intent.getAction());
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android 8 enqueued work arrives as a start command. It is handled here, since
            // the superclass would stop the service once its queue is empty.
            onHandleWork(intent);
        }
        // If the process is killed, the system does not restart the service. It runs again only
        // when started anew, as ServiceManager does.
        return START_NOT_STICKY;
    }

    /**
     * The start action puts the service in the foreground with the location notification. The stop
     * action removes location updates and the notification, but the service stays alive until
     * stopService destroys it.
     */
    private void handleAction(String action) {
        switch (action) {
            case ACTION_START_SERVICE:
                Notifier.startForegroundLocation(this, this);
                break;
            case ACTION_STOP_SERVICE:
                stopForegroundService();
                break;
            default:
                VWLog.w(TAG, "Unknown action: " + action);
                break;
        }
    }

    private void stopForegroundService() {
        disableLocationTracking();
        stopForeground(true);
    }

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, PositionTrackerService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent != null) {
            if (intent.hasExtra(BatteryManager.EXTRA_PLUGGED)) {
                // EXTRA_PLUGGED is 0 when no power source is attached, so any plug type gives
                // newOnBattery false.
                boolean newOnBattery = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == 0;
                // Re-requests locations only when the power source flips, because the request set
                // chosen by getAllLocationRequestsForSetting depends on onBattery.
                if (newOnBattery != onBattery) {
                    onBattery = newOnBattery;
                    setupLocationTracking();
                }
            }
            // Refreshed on every work item, including start intents that carry no battery extras.
            // BATTERY_PROPERTY_CAPACITY is the remaining charge as a percentage.
            BatteryManager bm = (BatteryManager) getSystemService(BATTERY_SERVICE);
            batteryLevel = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A new sync interval enqueues a fresh periodic upload request.
        if ("synchronize_every".equals(key)) {
            setupUploadServiceWithWorkManager();
        }

        if ("poll_every".equals(key) || "accuracy".equals(key)) {
            // Location settings changed: forget any declined resolution and re-request updates.
            prefsHelper.setLocationResolutionDeclinedTime(null);
            setupLocationTracking();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Enqueues a PositionWorker run every 15 minutes, WorkManager's shortest periodic interval,
     * which is held back until a network connection is available.
     */
    private void setupUploadServiceWithWorkManager() {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(PositionWorker.class, 15, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .build();
        WorkManager.getInstance(this).enqueue(request);
    }

    /**
     * Called for each processed location, so a position sync is scheduled once per stored beacon.
     */
    private void triggerUpload() {
        SyncScheduler.schedulePositionSync(this);
    }

    /**
     * Has an effect only while a service instance has its UserLocationRequestReceiver registered.
     * Outside operating hours nothing is sent.
     */
    public static void forceBeaconIfInOperatingHours(Context context) {
        // Only actually beacon if currently in the operating hours
        if (OperatingHoursHelper.isDuringOperatingHours(Calendar.getInstance(), App.prefs())) {
            context.sendBroadcast(new Intent(PositionTrackerService.FORCE_BEACON_BROADCAST));
        }
    }

    private void registerForBatteryEvents() {
        // Each battery change is forwarded as enqueued work carrying the broadcast's extras, so
        // onHandleWork handles it on the JobIntentService worker rather than in the receiver.
        mBatteryInfoReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                VWLog.i(TAG, "Got device_battery_level event");
                Intent serviceIntent = new Intent(getApplicationContext(), PositionTrackerService.class);
                serviceIntent.putExtras(intent);
                PositionTrackerService.enqueueWork(context, serviceIntent);
            }
        };
        IntentFilter batteryInfoFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBatteryInfoReceiver, batteryInfoFilter);
    }

    /**
     * The null check covers an onCreate that stopped before registering the receiver.
     */
    private void unregisterForBatteryEvents() {
        if (mBatteryInfoReceiver != null)
            unregisterReceiver(mBatteryInfoReceiver);
        mBatteryInfoReceiver = null;
    }

    /**
     * Synchronized with disableLocationTracking, since preference changes and battery work can
     * both rebuild tracking. Old callbacks are removed from the previous client before a new
     * client is fetched. Each request then gets its own callback, delivered on the handler
     * thread's looper, and the force-beacon receiver is registered last.
     */
    private synchronized void setupLocationTracking() {
        for (LocationCallback listener : listeners) {
            fusedLocationProviderClient.removeLocationUpdates(listener);
        }
        listeners.clear();
        unregisterUserLocationReceiver();
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        List<LocationRequest> accuracyList = getLocationRequests();

        for (LocationRequest request : accuracyList) {
            LocationCallback callback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult result) {
                    if (result != null) {
                        for (Location loc : result.getLocations()) {
                            processLocation(loc);
                        }
                    }
                }
            };

            // Checked for each request. If permission is lost mid-loop, the method returns after
            // the requests already made, without registering the force-beacon receiver.
            if (!PermissionsChecker.hasAllForegroundLocationPermissions(this)) {
                // Requesting updates without the permissions would fail.
                return;
            }

            fusedLocationProviderClient
                    .requestLocationUpdates(request, callback, mLocThread.getLooper());
            listeners.add(callback);
        }
        registerUserLocationReceiver();
    }

    /**
     * Used by the stop action and by onDestroy. Unlike setupLocationTracking, it keeps the current
     * client and registers nothing.
     */
    private synchronized void disableLocationTracking() {
        prefsHelper.setActiveLocationProvider(null);
        for (LocationCallback listener : listeners) {
            fusedLocationProviderClient.removeLocationUpdates(listener);
        }
        listeners.clear();
        unregisterUserLocationReceiver();
    }

    /**
     * Chooses which of the six shared requests to run. Automatic on battery with preferLowPower
     * false gives LowPowerInfrequent and LowPowerDistance; plugged in, it gives
     * HighAccuracyFrequent and HighAccuracyDistance; with preferLowPower true both conditions
     * hold, giving all four. Battery saving gives LowPowerInfrequent on battery and
     * LowPowerFrequent plus LowPowerDistance when plugged in. Best accuracy ignores power. Any
     * other value, including null, selects all six.
     */
    static public List<LocationRequest> getAllLocationRequestsForSetting(String locationSetting,
                                                                         boolean onBattery,
                                                                         boolean preferLowPower) {
        initializeLocationRequests();
        List<LocationRequest> returnList = new ArrayList<>();
        if (LOCATION_ACCURACY_AUTOMATIC.equals(locationSetting)) {
            if (onBattery || preferLowPower) { // low accuracy
                returnList.add(locationRequestLowPowerInfrequent);
                returnList.add(locationRequestLowPowerDistance);
            }
            if (!onBattery || preferLowPower) { // high accuracy
                returnList.add(locationRequestHighAccuracyFrequent);
                returnList.add(locationRequestHighAccuracyDistance);
            }
        } else if (LOCATION_ACCURACY_BATTERY_SAVING.equals(locationSetting)) {
            if (onBattery || preferLowPower) { // low accuracy, infrequent
                returnList.add(locationRequestLowPowerInfrequent);
            }
            if (!onBattery || preferLowPower) { // low accuracy
                returnList.add(locationRequestLowPowerFrequent);
                returnList.add(locationRequestLowPowerDistance);
            }
        } else if (LOCATION_ACCURACY_BEST.equals(locationSetting)) {
            // high accuracy
            returnList.add(locationRequestHighAccuracyFrequent);
            returnList.add(locationRequestHighAccuracyDistance);
        } else {
            // unknown setting: request everything
            returnList.add(locationRequestLowPowerFrequent);
            returnList.add(locationRequestLowPowerInfrequent);
            returnList.add(locationRequestLowPowerDistance);
            returnList.add(locationRequestHighAccuracyDistance);
            returnList.add(locationRequestHighAccuracyFrequent);
            returnList.add(locationRequestHighAccuracyInfrequent);
        }
        return returnList;
    }

    /**
     * Builds the requests only once, using locationRequestHighAccuracyFrequent as the marker that
     * the rest exist. Intervals are in milliseconds, so the frequent request asks for a fix every
     * 60 s but accepts one every 30 s.
     */
    private static void initializeLocationRequests() {
        if (locationRequestHighAccuracyFrequent != null)
            return;
        locationRequestHighAccuracyFrequent = new LocationRequest()
                .setFastestInterval(30000)
                .setInterval(60000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        locationRequestHighAccuracyInfrequent = new LocationRequest()
                .setFastestInterval(60000)
                .setInterval(120000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // A fix every 10 s, delivered only after the device has moved 10 m.
        locationRequestHighAccuracyDistance = new LocationRequest()
                .setInterval(10000)
                .setFastestInterval(10000)
                .setSmallestDisplacement(10)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The balanced-power variant: a 30 s interval, no faster than 20 s, and only after 50 m of
        // movement.
        locationRequestLowPowerDistance = new LocationRequest()
                .setInterval(30000)
                .setFastestInterval(20000)
                .setSmallestDisplacement(50)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        locationRequestLowPowerInfrequent = new LocationRequest()
                .setFastestInterval(60000)
                .setInterval(120000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        locationRequestLowPowerFrequent = new LocationRequest()
                .setFastestInterval(30000)
                .setInterval(60000)
                .setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

    }

    /**
     * Always passes preferLowPower false, so the set follows only the accuracy preference and the
     * current power source.
     */
    private List<LocationRequest> getLocationRequests() {
        initializeLocationRequests();
        return getAllLocationRequestsForSetting(prefsHelper.getAccuracy(), onBattery, false);
    }

    /**
     * On API 33 and later the receiver is not exported, so only broadcasts from this app reach it;
     * forceBeaconIfInOperatingHours sends from within the app.
     */
    private void registerUserLocationReceiver() {
        userLocationReceiver = new UserLocationRequestReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(userLocationReceiver, new IntentFilter(FORCE_BEACON_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(userLocationReceiver, new IntentFilter(FORCE_BEACON_BROADCAST));
        }
    }

    private void unregisterUserLocationReceiver() {
        if (userLocationReceiver != null) {
            unregisterReceiver(userLocationReceiver);
            userLocationReceiver = null;
        }
    }

    /**
     * Runs on the location handler thread for updates, and on the main thread for the force-beacon
     * path through the task success listener.
     */
    private void processLocation(Location location) {
        if (location == null) // just to make sure ;)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            AutomaticReminderSession.getInstance().locationUpdateReceived(location);
        }

        // effective_at is the processing time, not the fix time, so a stale last-known location
        // from the force-beacon path is stamped as now.
        Beacon beacon = new Beacon();
        beacon.altitude = location.getAltitude();
        beacon.device_battery_level = batteryLevel;
        beacon.effective_at = new Date();
        beacon.gps_accuracy = location.getAccuracy();
        beacon.heading = location.getBearing();
        beacon.lat = location.getLatitude();
        beacon.lng = location.getLongitude();
        // Location speed is in metres per second; for example, 10 m/s is stored as 36 km/h.
        beacon.speed = location.getSpeed() * MS_TO_KMH_RATIO;

        try {
            Daos.get(Beacon.class).create(beacon);
        } catch (SQLException e) {
            VWLog.e(TAG, "Error saving location beacon: ", e);
        }
        // Posted even when the insert failed, so subscribers still see the fix.
        App.bus().post(beacon);

        // The last-fix preferences are written for every location; speed is stored as null when
        // the fix carries none.
        prefsHelper.setLastKnownLocation(new LatLng(location.getLatitude(), location.getLongitude()));
        prefsHelper.setLastLocationRecordedTime(System.currentTimeMillis());
        prefsHelper.setLastLocationAccuracy(buildAccuracyString(location));
        if (location.hasSpeed()) {
            prefsHelper.setLastLocationSpeed(location.getSpeed());
        } else {
            prefsHelper.setLastLocationSpeed(null);
        }

        triggerUpload();
    }

    /**
     * For example, an accuracy of 12.34 gives "12.3m" and 5.0 gives "5m", because the pattern
     * drops a trailing zero.
     */
    private String buildAccuracyString(Location location) {
        DecimalFormat df = new DecimalFormat("#.#");
        return "" + (location.hasAccuracy() ? df.format(location.getAccuracy()) + "m"
                : "(no accuracy info)");
    }

    /**
     * mLocThread is a static field, so each new service instance replaces the reference with a
     * fresh thread.
     */
    private void setupHandlerThread() {
        mLocThread = new HandlerThread("locationThread");
        mLocThread.start();
    }

    /**
     * quitSafely lets messages that are already due finish before the looper stops.
     */
    private void destroyHandlerThread() {
        if (mLocThread != null && mLocThread.isAlive())
            mLocThread.quitSafely();
    }

    /**
     * Handles FORCE_BEACON_BROADCAST by feeding the provider's last known location through
     * processLocation. A null last location records nothing.
     */
    private final class UserLocationRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gracefully fails without permission
            if (!PermissionsChecker.hasAllForegroundLocationPermissions(context)) {
                return;
            }
            fusedLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
                if (location != null) {
                    processLocation(location);
                }
            });
        }
    }
}
