/*
 * Registers this device for push messages with the server during a sync.
 */
package com.drabelia.android.sync;

import android.content.Context;
import android.content.Intent;

import com.drabelia.android.App;
import com.drabelia.android.model.Device;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.service.FcmRegistrationService;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

public class RegistrationSender extends BaseSender {

    public RegistrationSender(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void send(float progressMin, float progressMax) throws SQLException {
        String registrationId = getPrefs().getFCMRegistrationId();
        // With an empty stored FCM registration id, the registration service is started and
        // nothing is sent in this pass.
        if ("".equals(registrationId)) {
            Intent intent = new Intent(getContext(), FcmRegistrationService.class);
            getContext().startService(intent);
        } else {
            // The device record is put under its installation id, wrapped under a device key. A
            // null or empty token is only logged.
            Device device = new Device(registrationId, App.get().getApplicationContext());
            if(device.token != null && device.token.length() > 0) {
                VworkServiceInstance.get().putDevice(device.installation_id, JsonWrapper.wrap("device", device), getPrefs().getAccessToken());
            } else {
                VWLog.i(TAG, "FCM token null or empty");
            }
        }
    }

}
