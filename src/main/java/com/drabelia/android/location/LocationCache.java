package com.drabelia.android.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.drabelia.android.App;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.util.Date;

/**
 * The device's last known location, used to stamp queued updates with where they were made.
 * Nothing pushes fixes into it: each call reads the newest last-known fix of the system's
 * location providers and the last fix recorded by position tracking (kept in the prefs), and
 * returns the newest of those and of the location it returned before. Returns null when no
 * location is known at all.
 */
public class LocationCache {
    private static final String TAG = "LocationCache";

    private static LocationData lastLocation;

    public static synchronized LocationData getLocationData(Context context) {
        Context ctx = context != null ? context.getApplicationContext() : App.get();
        LocationData best = lastLocation;
        if (ctx != null) {
            best = newest(best, fromLocationManager(ctx));
            best = newest(best, fromTrackedLocation());
        }
        lastLocation = best;
        return best;
    }

    private static LocationData newest(LocationData a, LocationData b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return b.getTimestamp().after(a.getTimestamp()) ? b : a;
    }

    /**
     * The newest last-known fix over all providers, or null without location permission.
     */
    private static LocationData fromLocationManager(Context context) {
        boolean fine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!fine && !coarse) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return null;
        }
        Location newest = null;
        try {
            for (String provider : locationManager.getProviders(false)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            VWLog.w(TAG, "Cannot read last known location: " + e.getMessage());
        }
        if (newest == null) {
            return null;
        }
        return new LocationData(newest.getLatitude(), newest.getLongitude(),
                newest.hasAccuracy() ? (double) newest.getAccuracy() : null,
                new Date(newest.getTime()));
    }

    /**
     * The last fix PositionTrackerService recorded, or null if it has recorded none.
     */
    private static LocationData fromTrackedLocation() {
        PrefsHelper prefs = App.prefs();
        LatLng latLng = prefs.getLastKnownLocation();
        Long recordedAt = prefs.getLastLocationRecordedTime();
        if (latLng == null || recordedAt == null || recordedAt <= 0) {
            return null;
        }
        return new LocationData(latLng.latitude, latLng.longitude,
                parseAccuracy(prefs.getLastLocationAccuracy()), new Date(recordedAt));
    }

    /**
     * The tracker stores the accuracy as text such as "12.3m"; anything else gives null.
     */
    private static Double parseAccuracy(String accuracy) {
        if (accuracy == null || !accuracy.endsWith("m")) {
            return null;
        }
        try {
            return Double.valueOf(accuracy.substring(0, accuracy.length() - 1).replace(',', '.'));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public static class LocationData {
        private final Double latitude;
        private final Double longitude;
        private final Double accuracy;
        private final Date timestamp;

        public LocationData(Double latitude, Double longitude, Double accuracy, Date timestamp) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.accuracy = accuracy;
            this.timestamp = timestamp;
        }

        public Double getLatitude() {
            return latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        /**
         * In metres; null when the fix had no accuracy.
         */
        public Double getAccuracy() {
            return accuracy;
        }

        public Date getTimestamp() {
            return timestamp;
        }
    }
}
