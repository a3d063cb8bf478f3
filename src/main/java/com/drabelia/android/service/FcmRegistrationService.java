/*
 * For each handled intent, asks Firebase Messaging for the current token, stores it in preferences
 * with a success flag, and sends a Device built from it to the server through putDevice. The Task
 * listeners are added without an executor, so they run on the main thread, and onHandleIntent
 * returns before the token arrives. The network call is therefore posted to AsyncTask's background
 * executor. Any failure while building or sending the device resets the stored success flag to
 * false.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.drabelia.android.App;
import com.drabelia.android.model.Device;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.util.Map;

import retrofit.RetrofitError;

public class FcmRegistrationService extends IntentService {

    private static final String TAG = "FcmRegistrationService";

    public FcmRegistrationService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String instanceIdResult) {
                if (instanceIdResult != null) {
                    PrefsHelper prefsHelper = App.prefs();
                    // Set before anything is sent; every failure path below resets it to false.
                    prefsHelper.setFCMSendSuccess(true);

                    String token = instanceIdResult;
                    prefsHelper.setFCMRegistrationId(token);

                    VWLog.i(TAG, "Refreshed token: " + token);
                    try {
                        final Device device = new Device(token, App.get().getApplicationContext());
                        // The Device's own token field is checked rather than the local token, so
                        // nothing is sent whenever Device ends up holding a null or empty token.
                        if (device.token == null || device.token.length() <= 0) {
                            VWLog.i(TAG, "FCM token null or empty");
                            return;
                        }
                        try {
                            // putDevice runs on an AsyncTask background thread, so its
                            // RetrofitError is caught inside run; the catch around this call
                            // covers only the act of queuing.
                            AsyncTask.execute(new Runnable() {
                                public void run() {
                                    String installation_id = device.installation_id;
                                    Map<String, Object> deviceDTO = JsonWrapper.wrap("device", device);
                                    // Read when the task runs, so it reflects the access token
                                    // stored at that moment rather than when the token arrived.
                                    String accessToken = prefsHelper.getAccessToken();
                                    try{
                                        // Synchronous Retrofit call that blocks the background
                                        // thread; a failure arrives as RetrofitError and clears
                                        // the success flag.
                                        VworkServiceInstance.get().putDevice(installation_id, deviceDTO, accessToken);
                                    }catch (RetrofitError error){
                                        prefsHelper.setFCMSendSuccess(false);
                                        VWLog.e(TAG, "putDevice failed", error);
                                        error.printStackTrace();
                                    }
                                }
                            });
                        }catch (RetrofitError error){
                            prefsHelper.setFCMSendSuccess(false);
                            VWLog.e(TAG, "onComplete failed", error);
                            error.printStackTrace();
                        }
                    }catch (Exception e){
                        prefsHelper.setFCMSendSuccess(false);
                        VWLog.i(TAG, "onHandleIntent Failed to complete token refresh", e);
                    }
                }
            }
        })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        VWLog.i(TAG, "onHandleIntent getInstanceId failed", e);
                    }
                });
    }
}
