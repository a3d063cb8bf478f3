/*
 * Posts one queued shift on/off change to the server, wrapped with the device time. It then
 * removes the change from the local queue and writes a success or failure entry to the sync log,
 * chosen from the HTTP status.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.drabelia.android.R
import com.drabelia.android.api.SyncLogger
import com.drabelia.android.api.interfaces.UpdateSender
import com.drabelia.android.db.Daos
import com.drabelia.android.model.ShiftStateUpdate
import com.drabelia.android.model.wrapper.DeviceTime
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper
import java.sql.SQLException

class ShiftStateUpdateSender(private val context: Context) : UpdateSender<ShiftStateUpdate> {

    @Throws(SQLException::class)
    override fun send(update: ShiftStateUpdate) {
        val prefs = PrefsHelper(context)
        val response = VworkServiceInstance.get().postShiftUpdate(
            DeviceTime.wrap(update, "shift"),
            prefs.accessToken
        )
        // Deletion comes after the post. If the post throws, the row stays queued; if the post
        // returns at all, the row is removed whatever its status.
        Daos.get(ShiftStateUpdate::class.java).delete(update)

        val stringId =
            if ("on" == update.action)
                R.string.sync_activity_shift_on
            else
                R.string.sync_activity_shift_off

        if (HttpUtil.isSuccess(response.status))
        {
            SyncLogger.logSuccess(context, stringId)
        } else {
            SyncLogger.logFailure(context, stringId)
        }
    }
}
