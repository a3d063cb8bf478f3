/*
 * Checks the CAMERA permission before a capture: if it is already granted it calls
 * takePhotoWithCamera at once, otherwise it requests the permission with code 7. When
 * PhotoActivity forwards the result, the dispatcher either captures or reports the refusal through
 * cameraPermissionDenied.
 */
package com.drabelia.android.ui;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PhotoActivityPermissionsDispatcher {

    private static final String[] PERMISSION_TAKEPHOTOWITHCAMERA = new String[] {"android.permission.CAMERA"};

    private static final int REQUEST_TAKEPHOTOWITHCAMERA = 7;

    private PhotoActivityPermissionsDispatcher() {
    }

    static void takePhotoWithCameraWithPermissionCheck(PhotoActivity target) {
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTOWITHCAMERA)) {
            target.takePhotoWithCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTOWITHCAMERA, REQUEST_TAKEPHOTOWITHCAMERA);
        }
    }

    /**
     * Only code 7 is handled, and the outcome is decided from grantResults alone through
     * PermissionUtils.verifyPermissions.
     */
    static void onRequestPermissionsResult(PhotoActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_TAKEPHOTOWITHCAMERA:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.takePhotoWithCamera();
                } else {
                    target.cameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
