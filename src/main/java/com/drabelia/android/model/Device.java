/*
 * Gathers what the server needs to send push messages to this installation. The constructor fills
 * every exposed field once: it takes the messaging token as given and reads the installation id,
 * platform, OS release, device maker and model, and app version itself.
 */
package com.drabelia.android.model;

import android.content.Context;
import android.os.Build;

import com.google.gson.annotations.Expose;
import com.drabelia.android.BuildConfig;
import com.drabelia.android.Installation;

/**
 * This installation as registered with the server for push messages, sent as {"device": ...} to
 * devices/{installation_id}.json.
 */
public class Device {
    public static final String PLATFORM_ANDROID = "android";

    /**
     * The Firebase messaging registration token.
     */
    @Expose
    public String token;

    @Expose
    public String installation_id;

    @Expose
    public String platform;

    @Expose
    public String os_version;

    @Expose
    public String model;

    @Expose
    public String app_version;

    public Device(String fcmToken, Context context) {
        this.token = fcmToken;
        this.installation_id = Installation.id(context);
        this.platform = PLATFORM_ANDROID;
        this.os_version = Build.VERSION.RELEASE;
        // The maker and the model are joined with one space into a single text.
        this.model = Build.MANUFACTURER + " " + Build.MODEL;
        this.app_version = BuildConfig.VERSION_NAME;
    }
}
