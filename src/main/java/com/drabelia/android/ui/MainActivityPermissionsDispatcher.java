/*
 * Gates MainActivity.launchScanner behind the camera permission. If the permission is held, the
 * scanner starts at once. Otherwise the activity either gets a rationale callback with a request
 * object, or the system is asked directly. The system's answer must be passed back through
 * onRequestPermissionsResult, which then starts the scanner or calls showDeniedForCamera.
 */
package com.drabelia.android.ui;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MainActivityPermissionsDispatcher {
    /**
     * Request code for this activity's camera request; it has to match between requestPermissions
     * and the result switch below.
     */
    private static final int REQUEST_LAUNCHSCANNER = 6;

    private static final String[] PERMISSION_LAUNCHSCANNER = new String[] {"android.permission.CAMERA"};

    private MainActivityPermissionsDispatcher() {
    }

    static void launchScannerWithPermissionCheck(MainActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_LAUNCHSCANNER)) {
            target.launchScanner();
        } else {
            // Android reports true here when an explanation should come before asking again,
            // usually after an earlier refusal.
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHSCANNER)) {
                target.showRationaleForCamera(new MainActivityLaunchScannerPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHSCANNER, REQUEST_LAUNCHSCANNER);
            }
        }
    }

    static void onRequestPermissionsResult(MainActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCHSCANNER:
                // Scanning starts only when every entry in grantResults is granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchScanner();
                } else {
                    target.showDeniedForCamera();
                }
                break;
            // Results for any other request code fall through without action.
            default:
                break;
        }
    }

    private static final class MainActivityLaunchScannerPermissionRequest implements PermissionRequest {
        /**
         * Weak reference so a rationale still on screen does not keep MainActivity from being
         * collected; once it is gone, both callbacks return without acting.
         */
        private final WeakReference<MainActivity> weakTarget;

        private MainActivityLaunchScannerPermissionRequest(MainActivity target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            MainActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_LAUNCHSCANNER, REQUEST_LAUNCHSCANNER);
        }

        @Override
        public void cancel() {
            MainActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.showDeniedForCamera();
        }
    }
}
