/*
 * Guards the two photo-capture paths of ImageFieldEditor behind runtime permission checks. Each
 * WithPermissionCheck method calls the matching takePhoto method right away if every permission in
 * its array is already held, and otherwise asks the system for the missing set under its own
 * request code. The hosting activity must forward its permission results to
 * onRequestPermissionsResult, which maps the code back to the same path.
 */
package com.drabelia.android.ui;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class ImageFieldEditorPermissionsDispatcher {
  private static final String[] PERMISSION_TAKEPHOTO32 = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private static final String[] PERMISSION_TAKEPHOTO33 = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA"};

  /**
   * The request codes route a result back to the path that asked: 1 to takePhoto32 and 2 to
   * takePhoto33.
   */
  private static final int REQUEST_TAKEPHOTO32 = 1;

  private static final int REQUEST_TAKEPHOTO33 = 2;

  private ImageFieldEditorPermissionsDispatcher() {
  }

  static void takePhoto32WithPermissionCheck(@NonNull ImageFieldEditor target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO32)) {
      target.takePhoto32();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO32, REQUEST_TAKEPHOTO32);
    }
  }

  static void takePhoto33WithPermissionCheck(@NonNull ImageFieldEditor target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_TAKEPHOTO33)) {
      target.takePhoto33();
    } else {
      ActivityCompat.requestPermissions(target, PERMISSION_TAKEPHOTO33, REQUEST_TAKEPHOTO33);
    }
  }

  static void onRequestPermissionsResult(@NonNull ImageFieldEditor target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_TAKEPHOTO32:
        // The photo is taken only when every requested permission was granted; a denial, or an
        // unknown request code, does nothing.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.takePhoto32();
        }
        break;
      case REQUEST_TAKEPHOTO33:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.takePhoto33();
        }
        break;
      default:
        break;
    }
  }
}
