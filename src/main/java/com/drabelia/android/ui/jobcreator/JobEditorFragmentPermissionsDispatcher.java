/*
 * Gates the fragment's scanner behind the camera permission. launchScannerWithPermissionCheck
 * starts the scanner at once when the permission is held; otherwise it has the fragment request
 * it. The fragment must pass its permission result to onRequestPermissionsResult, which launches
 * the scanner on grant and reports the denial otherwise.
 */
package com.drabelia.android.ui.jobcreator;

import android.Manifest;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class JobEditorFragmentPermissionsDispatcher {
    /**
     * Links the answer in onRequestPermissionsResult back to this request; other request codes are
     * ignored there.
     */
    private static final int REQUEST_LAUNCHSCANNER = 3;

    private static final String[] PERMISSION_LAUNCHSCANNER = new String[]{Manifest.permission.CAMERA};

    private JobEditorFragmentPermissionsDispatcher() {
    }

    static void launchScannerWithPermissionCheck(@NonNull JobEditorFragment target) {
        FragmentActivity activity = target.requireActivity();
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_LAUNCHSCANNER)) {
            target.launchScanner();
        } else {
            target.requestPermissions( PERMISSION_LAUNCHSCANNER, REQUEST_LAUNCHSCANNER);
        }
    }

    static void onRequestPermissionsResult(@NonNull JobEditorFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LAUNCHSCANNER:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.launchScanner();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_LAUNCHSCANNER)) {
                    target.cameraPermissionDenied();
                } else {
                    target.cameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
