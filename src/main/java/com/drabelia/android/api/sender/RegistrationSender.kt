/*
 * Registers this device's push token with the server during a sync pass. If no token is stored
 * yet, it starts FcmRegistrationService to obtain one and sends nothing on this pass.
 */
package com.drabelia.android.api.sender

import android.content.Context
import android.content.Intent
import com.drabelia.android.App
import com.drabelia.android.api.interfaces.BaseSender
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.model.Device
import com.drabelia.android.model.wrapper.JsonWrapper
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.service.FcmRegistrationService
import com.drabelia.android.util.VWLog

class RegistrationSender(context: Context, event: SyncEvents) :
    BaseSender(context, event) {

    companion object {
        private val TAG = "RegistrationSender"
    }

    override fun send(progressStart: Float, progressStep: Float) {
        // The `!!` throws if the stored id is null. Only an empty string reaches the branch that
        // starts the registration service.
        val fcmToken = prefs.fcmRegistrationId!!
        if (fcmToken.isEmpty()) {
            // No FCM token yet: start the registration service to obtain one.
            val i = Intent(context, FcmRegistrationService::class.java)
            context.startService(i)
            return
        }
        // Register this device with the server using the FCM token.
        val newDevice = Device(fcmToken, App.get().applicationContext)
        val dToken = newDevice.token
        // The Device can still report a null or empty token. The safe-call comparison treats null
        // as false, so both cases skip the PUT and are only logged.
        if (dToken?.isNotEmpty() == true) {
            VworkServiceInstance.get().putDevice(
                newDevice.installation_id,
                JsonWrapper.wrap("device", newDevice),
                prefs.accessToken
            )
        } else {
            VWLog.i(TAG, "FCM token null or empty")
        }
    }
}
