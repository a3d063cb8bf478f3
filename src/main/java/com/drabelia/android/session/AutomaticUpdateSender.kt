/*
 * Polls the local database on a background timer and asks SyncScheduler for a sync whenever there
 * is queued work to upload. One process-wide instance, reached through getInstance, owns a
 * single-thread scheduled executor. start() registers it on the app event bus and schedules
 * checkAndSendUpdates to run at once and then every UPDATE_FREQUENCY seconds. Each run first
 * removes orphaned updates, then checks the Beacon table for a position sync, and the update
 * tables plus NewJob for a send-only sync. stop() shuts the executor down, and a later start()
 * replaces it with a new one.
 */
package com.drabelia.android.session

import com.google.common.eventbus.Subscribe
import com.drabelia.android.App
import com.drabelia.android.api.SyncScheduler
import com.drabelia.android.db.Daos
import com.drabelia.android.model.AbstractUpdate
import com.drabelia.android.model.Beacon
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.HazardSignatureUpdate
import com.drabelia.android.model.HazardUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.InvoiceUpdate
import com.drabelia.android.model.JobEvent
import com.drabelia.android.model.JobNoteUpdate
import com.drabelia.android.model.JobUpdate
import com.drabelia.android.model.NewJob
import com.drabelia.android.model.ProofOfDeliveryUpdate
import com.drabelia.android.model.ShiftStateUpdate
import com.drabelia.android.model.StepCompletion
import com.drabelia.android.ui.events.SyncFinishedEvent
import com.drabelia.android.ui.events.SyncType
import com.drabelia.android.util.OrphanedUpdateCleaner
import com.drabelia.android.util.VWLog
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class AutomaticUpdateSender private constructor() {
    private val TAG = "AutomaticUpdateSender"
    // trigger update sync every 8 seconds
    private val UPDATE_FREQUENCY = 8L

    /**
     * Single-threaded, so periodic runs never overlap; a run that takes longer than the period
     * only makes the next one start late.
     */
    private var executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Guards start() so that, while running, repeated calls neither register on the bus again nor
     * schedule a second periodic task; stop() resets it.
     */
    private var isRunning = false

    companion object {
        @Volatile
        private var instance: AutomaticUpdateSender? = null

        @JvmStatic
        fun getInstance(): AutomaticUpdateSender {
            // Double-checked locking: the @Volatile field lets the unsynchronized first read see a
            // fully built instance, and the second check inside the lock stops two threads that
            // both saw null from each creating a sender.
            return instance ?: synchronized(this) {
                instance ?: AutomaticUpdateSender().also { instance = it }
            }
        }
    }

    /**
     * Start the periodic update sending process.
     */
    fun start() {
        if (!isRunning) {
            isRunning = true

            App.bus().register(this)
            VWLog.i(TAG, "AutomaticUpdateSender started.")

            // A previous stop() shuts the executor down, so a fresh one is needed to schedule again.
            if (executor.isShutdown) {
                executor = Executors.newSingleThreadScheduledExecutor()
            }

            // An initial delay of 0 means the first check runs right away on the executor thread,
            // not after the first 8-second wait. With scheduleAtFixedRate, an exception escaping a
            // run would cancel all later runs, so the check methods below catch Exception
            // themselves.
            executor.scheduleAtFixedRate({
                checkAndSendUpdates()
            }, 0, UPDATE_FREQUENCY, TimeUnit.SECONDS)
        }
    }

    /**
     * Stop the periodic update sending process.
     */
    fun stop() {
        isRunning = false
        // shutdownNow interrupts a check in progress and drops the pending periodic task; the
        // executor stays shut down until the next start() replaces it.
        executor.shutdownNow()
        VWLog.i(TAG, "AutomaticUpdateSender stopped.")
    }

    @Subscribe
    fun onSyncFinished(event: SyncFinishedEvent) {
        if (event.syncType == SyncType.SEND_AND_RECEIVE || event.syncType == SyncType.SEND_ONLY) {
        }
    }

    /**
     * Checks for updates in the database and sends them to the server.
     */
    private fun checkAndSendUpdates() {
        // cleanup pending updates or new jobs with no jobs attached
        OrphanedUpdateCleaner.cleanupOrphanedUpdates()
        // Both checks run on every tick and are independent: finding beacons schedules a position
        // sync but does not skip the pending-update check that follows.
        checkAndSendBeacons()
        checkAndSendPendingUpdates()
    }

    /**
     * Checks if there are Beacons in the Beacon table and triggers a position sync if found.
     */
    private fun checkAndSendBeacons() {
        try {
            // getAllBeacons turns a database error into an empty list, so a failed read is logged
            // there and then reported here as no pending beacons.
            val beacons: List<Beacon> = getAllBeacons()

            if (beacons.isNotEmpty()) {
                VWLog.i(TAG, "Found ${beacons.size} beacons. Sending now...")
                val context = App.get().applicationContext
                SyncScheduler.schedulePositionSync(context)
                return
            } else {
                VWLog.i(TAG, "No pending beacons to send.")
            }
        } catch (e: Exception) {
            VWLog.e(TAG, "Error checking for updates: ${e.localizedMessage}", e)
        }
    }

    /**
     * Checks if there are pending updates in the database and triggers a send-only sync if found.
     */
    private fun checkAndSendPendingUpdates() {
        try {
            val updates: List<AbstractUpdate> = getAllPendingUpdates()
            val jobsToSend: List<NewJob> = getAllNewJobs()

            // Either queue being non-empty is enough; for example, zero updates and one NewJob
            // still schedules a send-only sync.
            if (updates.isNotEmpty() || jobsToSend.isNotEmpty()) {
                VWLog.i(TAG, "Found ${updates.size} pending updates. Sending now...")
                val context = App.get().applicationContext
                SyncScheduler.scheduleSendOnlySync(context)
            } else {
                VWLog.i(TAG, "No pending updates to send.")
            }
        } catch (e: Exception) {
            VWLog.e(TAG, "Error checking for updates: ${e.localizedMessage}", e)
        }
    }

    /**
     * Fetch all updates from the database.
     */
    private fun getAllPendingUpdates(): List<AbstractUpdate> {
        val updates = mutableListOf<AbstractUpdate>()
        // Each class here is read as its own table, and every row found in any of them counts as
        // pending, since queryForAll applies no filter.
        val updateClasses = arrayOf(
            JobUpdate::class.java,
            JobEvent::class.java,
            JobNoteUpdate::class.java,
            StepCompletion::class.java,
            CustomFieldUpdate::class.java,
            ImageCustomFieldUpdate::class.java,
            ProofOfDeliveryUpdate::class.java,
            ShiftStateUpdate::class.java,
            HazardUpdate::class.java,
            HazardSignatureUpdate::class.java,
            InvoiceUpdate::class.java
        )

        updateClasses.forEach { updateClass ->
            try {
                // Each table is read in its own try, so a failure for one class is logged and the
                // remaining classes are still collected. The cast only changes the static type so
                // that Daos.get yields rows that fit the AbstractUpdate list.
                @Suppress("UNCHECKED_CAST")
                val updateDao = Daos.get(updateClass as Class<AbstractUpdate>)
                val pendingUpdates = updateDao.queryForAll()
                updates.addAll(pendingUpdates)
            } catch (e: Exception) {
                VWLog.e(TAG, "Error fetching updates for ${updateClass.simpleName}", e)
            }
        }

        return updates
    }

    /**
     * Fetches all Beacon records from the database.
     */
    private fun getAllBeacons(): List<Beacon> {
        return try {
            val beaconDao = Daos.get(Beacon::class.java)
            beaconDao.queryForAll()
        } catch (e: Exception) {
            VWLog.e(TAG, "Error fetching beacons", e)
            emptyList()
        }
    }

    /**
     * Fetches all NewJob records from the database.
     */
    private fun getAllNewJobs(): List<NewJob> {
        return try {
            val jobDao = Daos.get(NewJob::class.java)
            jobDao.queryForAll()
        } catch (e: Exception) {
            VWLog.e(TAG, "Error fetching new jobs", e)
            emptyList()
        }
    }
}
