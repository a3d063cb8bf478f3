package com.drabelia.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.drabelia.android.App;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The runtime permissions the app asks for up front (location, camera and, where the platform
 * still has it, storage) and checks of their state.
 */
public class PermissionsChecker {

    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Everything the permissions screen requests. WRITE_EXTERNAL_STORAGE grants nothing from
     * Android 13 on (it is never granted there), so it is only listed below that level.
     */
    public static String[] allPermissions = buildAllPermissions();

    private static String[] buildAllPermissions() {
        List<String> permissions = new ArrayList<>();
        for (String p : LOCATION_PERMISSIONS) {
            permissions.add(p);
        }
        permissions.add(Manifest.permission.CAMERA);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permissions.toArray(new String[0]);
    }

    private static boolean granted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Both fine and coarse location, as the position tracking service needs.
     */
    public static boolean hasAllForegroundLocationPermissions(Context context) {
        for (String p : LOCATION_PERMISSIONS) {
            if (!granted(context, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any location access at all, fine or coarse.
     */
    public static boolean hasLocationPermissions(Context context) {
        for (String p : LOCATION_PERMISSIONS) {
            if (granted(context, p)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCameraPermissions(Context context) {
        return granted(context, Manifest.permission.CAMERA);
    }

    /**
     * Always true from Android 13 on, where the app's own storage needs no permission.
     */
    public static boolean hasStoragePermissions(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return true;
        }
        return granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * The entries of allPermissions not granted yet; empty when nothing is missing.
     */
    public static String[] missingPermissions(Activity activity) {
        return missingPermissions((Context) activity);
    }

    static String[] missingPermissions(Context context) {
        List<String> missing = new ArrayList<>();
        for (String p : allPermissions) {
            if (!granted(context, p)) {
                missing.add(p);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * True when one of the permissions is not granted, has been asked for before, and the system
     * no longer shows a rationale for it, i.e. the user chose "don't ask again". Such a permission
     * can only be granted from the app's settings page.
     */
    public static boolean permissionIsPermanentlyDenied(Activity activity, String[] permissions) {
        Set<String> requested = App.prefs().getRequestedPermissions();
        for (String p : permissions) {
            if (!granted(activity, p)
                    && requested.contains(p)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the system settings page of this app, where permissions can be granted by hand.
     */
    public static void launchSettingsPage(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
