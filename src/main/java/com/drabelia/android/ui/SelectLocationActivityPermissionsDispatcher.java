/*
 * Gates setupMyLocation on both location permissions. If they are already granted it runs at once;
 * otherwise they are requested under code 9 and the activity forwards the answer to
 * onRequestPermissionsResult. There a verified grant runs setupMyLocation and a refusal shows the
 * denied message, while other request codes are ignored.
 */
package com.drabelia.android.ui;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Wrapper class for runtime perms
 */
final class SelectLocationActivityPermissionsDispatcher {

    private static final int REQUEST_SETUPMYLOCATION = 9;

    private static final String[] PERMISSION_SETUPMYLOCATION = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    /**
     * Holds only static helpers and is never instantiated.
     */
    private SelectLocationActivityPermissionsDispatcher() {
    }

    static void setupMyLocationWithPermissionCheck(@NonNull SelectLocationActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SETUPMYLOCATION)) {
            target.setupMyLocation();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_SETUPMYLOCATION, REQUEST_SETUPMYLOCATION);
        }
    }

    static void onRequestPermissionsResult(@NonNull SelectLocationActivity target, int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SETUPMYLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.setupMyLocation();
                } else {
                    target.showPermissionDeniedMessage();
                }
                break;
            default:
                break;
        }
    }
}
