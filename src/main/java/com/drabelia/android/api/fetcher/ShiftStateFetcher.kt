/*
 * Works out whether the user is on shift and passes that to the prefs, the auto shift-on alarm, a
 * user notification and the app event bus. Without the "shift_on_off_enabled" permission the user
 * is put on shift and both stored times are cleared. Otherwise the newest server state is taken,
 * and the newest pending local ShiftStateUpdate overrides its fields. The result is stored, an
 * alarm is set at end_at or cancelled, and a notification is shown only when the on-shift value
 * changes. The bus event is posted on every path except the early return when no state exists.
 */
package com.drabelia.android.api.fetcher

import android.content.Context
import com.drabelia.android.App
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.model.ShiftState
import com.drabelia.android.model.ShiftStateUpdate
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.ui.events.ShiftChangeNotification
import com.drabelia.android.util.AutoShiftOnReceiver
import com.drabelia.android.util.Notifier
import com.drabelia.android.util.VWLog
import java.util.Calendar

class ShiftStateFetcher(context: Context, event: SyncEvents) : BaseFetcher(context, event) {

    override fun fetch(progressStart: Float, progressStep: Float) {

        if (!prefs.userPermissions.contains("shift_on_off_enabled")) {
            App.bus().post(ShiftChangeNotification(true))

            prefs.setOnShift(true)
            prefs.shiftModificationTime = null
            prefs.autoShiftOnTime = null

            return
        }

        val shiftStateResponse = VworkServiceInstance.get().getShiftState(prefs.accessToken)
        val shiftState = VworkServiceInstance.getConvertedBody(shiftStateResponse, ShiftState.shiftStateList) as List<ShiftState>
        VWLog.i(TAG, "ShiftState: %s", shiftState.toString())

        // This takes the newest server state by updated_at. If the server returns no states, a
        // pending local change is still applied below; with neither, the stored state is kept.
        val localShiftChange = shiftState.sortedByDescending { it.updated_at }.firstOrNull()
                ?: ShiftState().takeIf { Daos.get(ShiftStateUpdate::class.java).countOf() > 0 }
                ?: return

        // Sorting descending by update_time puts the most recent local change first.
        val localShiftChanges = Daos.get(ShiftStateUpdate::class.java)
                .queryBuilder()
                .orderBy("update_time", false)
                .query()
        if (localShiftChanges.isNotEmpty()) {
            VWLog.i(TAG, "Substituting in local shift changes")

            val changes = localShiftChanges.first() as ShiftStateUpdate
            // Only an action equal to "on", ignoring case, means on shift; any other action means
            // off. The change's start_at becomes the modification time.
            localShiftChange.shift_on = "on".equals(changes.action, ignoreCase = true)
            localShiftChange.updated_at = changes.start_at
            localShiftChange.end_at = changes.end_at
        }

        // Read before setOnShift overwrites it. The default is the new value, so when nothing is
        // stored yet no change notification is shown.
        val oldOnShift = prefs.isOnShiftWithDefault(localShiftChange.shift_on)

        prefs.setOnShift(localShiftChange.shift_on)
        prefs.shiftModificationTime = localShiftChange.updated_at

        val end_at = localShiftChange.end_at
        if (end_at != null) {
            prefs.autoShiftOnTime = end_at

            val autoShiftOnCalendar = Calendar.getInstance()
            autoShiftOnCalendar.time = end_at

            // Schedules the automatic return to shift at end_at.
            AutoShiftOnReceiver.setAlarm(context, autoShiftOnCalendar)
        } else {
            prefs.autoShiftOnTime = null
            AutoShiftOnReceiver.cancelAlarm(context)
        }


        if (oldOnShift != localShiftChange.shift_on) {
            Notifier.notifyShiftChange(context, localShiftChange.shift_on)
        }

        // Posted even when the state did not change, so listeners always receive the latest value.
        App.bus().post(ShiftChangeNotification(localShiftChange.shift_on))
    }

    companion object {
        private const val TAG = "ShiftStateFetcher"
    }
}
