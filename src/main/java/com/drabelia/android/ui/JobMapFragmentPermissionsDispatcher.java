/*
 * Checks and requests both location permissions for the map fragment, then routes the answer back
 * to it. With permission held the location layer is enabled at once; otherwise a request is made
 * under code 4. The result, forwarded by the fragment, either enables the layer or shows the
 * denial message.
 */
package com.drabelia.android.ui;

import androidx.fragment.app.FragmentActivity;

import permissions.dispatcher.PermissionUtils;

final class JobMapFragmentPermissionsDispatcher {
  private static final int REQUEST_ENABLEMYLOCATION = 4;

  private static final String[] PERMISSION_ENABLEMYLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

  private JobMapFragmentPermissionsDispatcher() {
  }

  static void enableMyLocationWithPermissionCheck(JobMapFragment target) {
    // requireActivity throws if the fragment is not attached.
    FragmentActivity activity = target.requireActivity();
    if (PermissionUtils.hasSelfPermissions(activity, PERMISSION_ENABLEMYLOCATION)) {
      target.enableMyLocation();
    } 
    else {
      target.requestPermissions(PERMISSION_ENABLEMYLOCATION, REQUEST_ENABLEMYLOCATION);
    }
  }

  static void onRequestPermissionsResult(JobMapFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ENABLEMYLOCATION:
      // True only when the grant results report every permission as granted.
      if (PermissionUtils.verifyPermissions(grantResults)) {
          target.enableMyLocation();
        } 
        else {
          target.locationPermissionDenied();
        }
      break;
      default:
      break;
    }
  }
}
