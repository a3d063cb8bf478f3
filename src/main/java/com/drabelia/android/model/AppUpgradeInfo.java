package com.drabelia.android.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpgradeInfo {

  /**
   * JSON names carry the android_ prefix and map onto these shorter fields.
   */
  @Expose
  @SerializedName("android_app_version")
  public int app_version;

  @Expose
  @SerializedName("android_os_version")
  public int os_version;

  @Expose
  @SerializedName("android_upgrade_url")
  public String upgrade_url;

  public AppUpgradeInfo() {}

  public AppUpgradeInfo(int app_version, int os_version, String upgrade_url) {
    this.app_version = app_version;
    this.os_version = os_version;
    this.upgrade_url = upgrade_url;
  }

  /**
   * Returns true if the information contained in this class means that the
   * client app version or OS version needs to be upgraded.
   * @param ctx
   * @return
   */
  public boolean shouldShowUpgradeMessage(Context ctx) {
    int currentVersion;
    try {
      currentVersion = ctx.getPackageManager().getPackageInfo("com.drabelia.android", 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // With -1, any positive app_version from the server counts as newer.
      currentVersion = -1;
    }
    
    int currentOSVersion = Build.VERSION.SDK_INT;
    
    // True only when the server version is newer and the device meets the required OS level. E.g.
    // app_version 120, installed 118, os_version 21 on SDK 29 gives true.
    return app_version > currentVersion && currentOSVersion >= os_version;
  }
}
