/*
 * Uploads stored location beacons to the telemetry service in batches, oldest first, marks each
 * batch as sent and removes sent beacons once they are old enough. Each loop pass queries up to
 * 100 beacons with no sent time, posts them in one reused Octane2 payload, stamps them and then
 * prunes the table. The loop ends when no unsent beacon is left, and the call returns false on a
 * query, upload or marking failure. The running count is added to the locationsSent preference.
 */
package com.drabelia.android.api.sender

import android.content.Context
import com.j256.ormlite.dao.Dao
import com.drabelia.android.App
import com.drabelia.android.Installation
import com.drabelia.android.db.Daos
import com.drabelia.android.model.Beacon
import com.drabelia.android.model.Octane2
import com.drabelia.android.network.HttpUtil
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.PrefsHelper
import com.drabelia.android.util.VWLog
import java.sql.SQLException
import java.util.Date

class PositionSender(private val context: Context) {

    companion object {
        private const val TAG: String = "PositionSender"
    }

    private val dao: Dao<Beacon, Long> = Daos.get(Beacon::class.java)
    private val prefs: PrefsHelper = PrefsHelper(context)

    /**
     * Returns true only after every unsent beacon has been posted and marked as sent.
     */
    suspend fun send(): Boolean {
        var sent = 0L

        val octane = Octane2()

        // The header is set once and shared by every batch, while the beacon list is replaced on
        // each pass.
        octane.header.device_id = Installation.id(context)
        octane.header.session = prefs.accessToken

        while (true) {
            // Only beacons with a null sent time are selected. Marking them below is what stops
            // the next query from returning the same batch.
            val beacons = try {
                dao.queryBuilder()
                        .limit(100L)
                        .orderBy("effective_at", true)
                        .where().isNull("sent")
                        .query()
            } catch (e: SQLException) {
                VWLog.e(TAG, "Query failed", e)
                return false
            }

            if (beacons.isEmpty()) {
                break
            }

            // Clearing first keeps beacons from the previous batch out of this post.
            octane.beacons.clear()
            octane.beacons.addAll(beacons)

            try {
                // The endpoint is rebuilt from the prefs before each batch is posted.
                VworkServiceInstance.setTelemetryEndpoint(HttpUtil.buildEndpoint(prefs))

                VworkServiceInstance.getTelemetryService().postTelemetry(octane)
                prefs.lastLocationSentTime = Date().time

                sent += beacons.size.toLong()

            } catch (e: Exception) {
                VWLog.e(TAG, "Sending failed", e)
                // Adds the count from the batches posted before this failure. The failed batch
                // stays unsent for a later call.
                prefs.locationsSent += sent
                return false
            }

            try {
                val sentTime = Date()

                // Every beacon in a batch gets the same sent timestamp. If marking fails, the
                // beacons keep a null sent time, so a later call queries and posts them again.
                for (beacon in beacons) {
                    beacon.sent = sentTime
                    dao.update(beacon)
                }

                App.bus().post(beacons)
            } catch (e: SQLException) {
                VWLog.e(TAG, "Failed to mark beacons as sent", e)
                return false
            }

            try {
                // 15 × 60 × 1000 = 900,000 ms, so the cutoff is 15 minutes before now, measured
                // against effective_at.
                val ttl = Date(System.currentTimeMillis() - 15 * 60 * 1000)
                // Drop sent beacons over 15 minutes old

                val deleteBuilder = dao.deleteBuilder()
                deleteBuilder.where().isNotNull("sent").and().lt("effective_at", ttl)
                // A failed delete is only logged, because the upload has already succeeded and old
                // rows can be pruned on a later pass.
                deleteBuilder.delete()
            } catch (e: SQLException) {
                VWLog.e(TAG, "Failed to delete old beacons", e)
            }
        }

        // This is reached only when the loop drains. A failed upload adds the batches posted
        // before it; the other early returns leave the count unchanged.
        prefs.locationsSent += sent
        VWLog.i(TAG, "Beacon upload complete: $sent sent")
        return true
    }
}
