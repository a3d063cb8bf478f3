package com.drabelia.android.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabelia.android.App;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for location access in the two steps Android requires: foreground (fine and coarse) first,
 * then background location once foreground access is held. Results must be passed on from the
 * activity's onRequestPermissionsResult, with request code 1001 for the foreground step and 1002
 * for the background step.
 */
public class LocationPermissionHelper {
    private static final String TAG = "LocationPermissionHelper";

    public static final int REQUEST_FOREGROUND_LOCATION = 1001;
    public static final int REQUEST_BACKGROUND_LOCATION = 1002;

    private static final String[] FOREGROUND_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    public interface PermissionCallback {
        void onForegroundLocationGranted();

        void onBackgroundLocationGranted();

        void onForegroundLocationDenied();

        void onBackgroundLocationDenied();
    }

    private final AppCompatActivity activity;
    private PermissionCallback callback;

    public LocationPermissionHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    /**
     * Requests foreground location when it is missing; otherwise requests background location when
     * the platform has it and it is missing. Does nothing when both are held.
     */
    public void checkAndRequestLocationPermissions() {
        if (!hasForegroundLocationPermission()) {
            request(FOREGROUND_PERMISSIONS, REQUEST_FOREGROUND_LOCATION);
        } else if (!hasBackgroundLocationPermission()) {
            requestBackgroundLocation();
        }
    }

    public boolean hasForegroundLocationPermission() {
        for (String p : FOREGROUND_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Before Android 10 there is no separate background permission, so foreground access covers it.
     */
    private boolean hasBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return hasForegroundLocationPermission();
        }
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void requestBackgroundLocation() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (callback != null) {
                callback.onBackgroundLocationGranted();
            }
            return;
        }
        request(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_BACKGROUND_LOCATION);
    }

    private void request(String[] permissions, int requestCode) {
        App.prefs().addRequestedPermissions(permissions);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // A cancelled request delivers empty arrays, which count as denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        if (!granted.isEmpty()) {
            App.prefs().addGrantedPermissions(granted.toArray(new String[0]));
        }
        if (!denied.isEmpty()) {
            App.prefs().addDeniedPermissions(denied.toArray(new String[0]));
        }

        switch (requestCode) {
            case REQUEST_FOREGROUND_LOCATION:
                if (hasForegroundLocationPermission()) {
                    VWLog.i(TAG, "Foreground location granted");
                    if (callback != null) {
                        callback.onForegroundLocationGranted();
                    }
                    // Background access can only be asked for once foreground access is held.
                    if (!hasBackgroundLocationPermission()) {
                        requestBackgroundLocation();
                    } else if (callback != null) {
                        callback.onBackgroundLocationGranted();
                    }
                } else {
                    VWLog.i(TAG, "Foreground location denied");
                    if (callback != null) {
                        callback.onForegroundLocationDenied();
                    }
                }
                break;
            case REQUEST_BACKGROUND_LOCATION:
                if (hasBackgroundLocationPermission()) {
                    VWLog.i(TAG, "Background location granted");
                    if (callback != null) {
                        callback.onBackgroundLocationGranted();
                    }
                } else {
                    VWLog.i(TAG, "Background location denied");
                    if (callback != null) {
                        callback.onBackgroundLocationDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
