/*
 * Runs enableMyLocation only after the location permissions are in place. When PermissionUtils
 * reports them held, it calls the method directly; otherwise it requests fine and coarse access
 * together under request code 8. On a result with that code, it calls the method only if
 * PermissionUtils verifies the grants, and it ignores other codes.
 */
package com.drabelia.android.ui.jobcreator;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SelectCustomerMapActivityPermissionsDispatcher {
    private static final int REQUEST_ENABLEMYLOCATION = 8;

    private static final String[] PERMISSION_ENABLEMYLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    private SelectCustomerMapActivityPermissionsDispatcher() {
    }

    static void enableMyLocationWithPermissionCheck(SelectCustomerMapActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ENABLEMYLOCATION)) {
            target.enableMyLocation();
        } else {
            // The user's answer comes back later through onRequestPermissionsResult with
            // REQUEST_ENABLEMYLOCATION.
            ActivityCompat.requestPermissions(target, PERMISSION_ENABLEMYLOCATION, REQUEST_ENABLEMYLOCATION);
        }
    }

    static void onRequestPermissionsResult(SelectCustomerMapActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ENABLEMYLOCATION:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.enableMyLocation();
                }
                break;
            default:
                break;
        }
    }
}
