/*
 * Runs the barcode button action only when camera permission is held, asking for it first if it is
 * missing. The check method either calls the fragment directly or stores a pending request and
 * asks the system. The fragment must pass its permission result to onRequestPermissionsResult,
 * which runs the pending action on success or reports denial, and then clears it. The pending
 * request is one static slot, so a newer request replaces an older one.
 */
package com.drabelia.android.ui.jobdetail;

import android.view.View;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class CustomFieldsFragmentPermissionsDispatcher {
    private static final int REQUEST_BARCODEBUTTONCLICKED = 0;
    private static final String[] PERMISSION_BARCODEBUTTONCLICKED = new String[] {"android.permission.CAMERA"};
    /**
     * The action waiting for the permission answer, or null when none is pending.
     */
    private static GrantableRequest PENDING_BARCODEBUTTONCLICKED;
    private CustomFieldsFragmentPermissionsDispatcher() {
    }

    static void barcodeButtonClickedWithPermissionCheck(CustomFieldsFragment target, View view) {
        String[] permissionArray = PERMISSION_BARCODEBUTTONCLICKED;
        if (PermissionUtils.hasSelfPermissions(target.requireActivity(), permissionArray)) {
            target.barcodeButtonClicked(view);
        } else {
            PENDING_BARCODEBUTTONCLICKED = new CustomFieldsFragmentBarcodeButtonClickedPermissionRequest(target, view);
            target.requestPermissions(permissionArray, REQUEST_BARCODEBUTTONCLICKED);
        }
    }

    static void onRequestPermissionsResult(CustomFieldsFragment target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
        case REQUEST_BARCODEBUTTONCLICKED:
            // Passes only when every entry in grantResults is granted.
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (PENDING_BARCODEBUTTONCLICKED != null) {
                    PENDING_BARCODEBUTTONCLICKED.grant();
                }
            } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_BARCODEBUTTONCLICKED)) {
                target.cameraPermissionDenied();
            } else {
                target.cameraPermissionDenied();
            }

            // Always clean up the request
            PENDING_BARCODEBUTTONCLICKED = null;
            break;
        default:
            break;
        }
    }

    private static final class CustomFieldsFragmentBarcodeButtonClickedPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so a stored request does not keep the fragment alive. Each callback returns
         * quietly if the fragment has been collected.
         */
        private final WeakReference<CustomFieldsFragment> weakTarget;

        private final View view;

        private CustomFieldsFragmentBarcodeButtonClickedPermissionRequest(CustomFieldsFragment target, View view) {
            this.weakTarget = new WeakReference<>(target);
            this.view = view;
        }

        @Override
        public void grant() {
            CustomFieldsFragment target = weakTarget.get();
            if (target == null) return;
            target.barcodeButtonClicked(view);
        }

        @Override
        public void proceed() {
            CustomFieldsFragment target = weakTarget.get();
            if (target == null) return;
            target.requestPermissions(PERMISSION_BARCODEBUTTONCLICKED, REQUEST_BARCODEBUTTONCLICKED);
        }

        @Override
        public void cancel() {
            CustomFieldsFragment target = weakTarget.get();
            if (target == null) return;
            target.cameraPermissionDenied();
        }
    }
}
