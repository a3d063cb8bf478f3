/*
 * Removes locally stored update records whose job id is null or matches no stored Job row.
 * cleanupOrphanedUpdates creates one CleanupStats and runs nine per-type passes in a fixed order.
 * Each pass loads every row of one entity through Daos, asks jobExists about that row's job id,
 * and deletes the row when the answer is false, bumping that type's counter on the shared stats.
 * Each pass catches its own SQLException, so a database error in one type is logged and the later
 * types still run. The stats are read only at the end, to choose between an info summary and a
 * debug "nothing found" log line.
 */
package com.drabelia.android.util

import com.drabelia.android.App
import com.drabelia.android.db.Daos
import com.drabelia.android.model.CustomFieldUpdate
import com.drabelia.android.model.HazardSignatureUpdate
import com.drabelia.android.model.HazardUpdate
import com.drabelia.android.model.ImageCustomFieldUpdate
import com.drabelia.android.model.InvoiceUpdate
import com.drabelia.android.model.Job
import com.drabelia.android.model.JobEvent
import com.drabelia.android.model.JobNoteUpdate
import com.drabelia.android.model.ProofOfDeliveryUpdate
import com.drabelia.android.model.StepCompletion

import java.sql.SQLException

/**
 * Utility class to clean up orphaned update objects that reference non-existent jobs.
 */
class OrphanedUpdateCleaner {
    
    /**
     * All members live on the companion object, so callers invoke
     * OrphanedUpdateCleaner.cleanupOrphanedUpdates() without creating an instance.
     */
    companion object {
        private const val TAG = "OrphanedUpdateCleaner"
        
        /**
         * Cleans up all orphaned update objects that reference non-existent jobs.
         * This method checks all update types (CustomFieldUpdate, ImageCustomFieldUpdate, 
         * StepCompletion, etc.) and removes updates that reference jobs that don't exist.
         */
        fun cleanupOrphanedUpdates() {
            // This outer catch handles anything the passes let through, since they catch only
            // SQLException. An unchecked exception from one pass therefore skips every later pass
            // and the summary log.
            try {
                // This single instance is passed to every pass so that counts add up across types.
                // It is created fresh on each call, so totals never carry over between runs.
                val stats = CleanupStats()
                
                // Clean up CustomFieldUpdate objects
                cleanupCustomFieldUpdates(stats)
                
                // Clean up ImageCustomFieldUpdate objects
                cleanupImageCustomFieldUpdates(stats)
                
                // Clean up StepCompletion objects
                cleanupStepCompletions(stats)
                
                // Clean up JobEvent objects
                cleanupJobEvents(stats)
                
                // Clean up JobNoteUpdate objects
                cleanupJobNoteUpdates(stats)
                
                // Clean up ProofOfDeliveryUpdate objects
                cleanupProofOfDeliveryUpdates(stats)
                
                // Clean up InvoiceUpdate objects
                cleanupInvoiceUpdates(stats)
                
                // Clean up HazardUpdate objects
                cleanupHazardUpdates(stats)
                
                // Clean up HazardSignatureUpdate objects
                cleanupHazardSignatureUpdates(stats)
                
                // Log cleanup summary
                if (stats.getTotalRemoved() > 0) {
                    // For example, two custom field updates and one job event removed give a total
                    // of 3. The message then lists all ten counters, including the zero ones.
                    VWLog.i(TAG, "Cleaned up ${stats.getTotalRemoved()} orphaned updates: $stats")
                } else {
                    VWLog.d(TAG, "No orphaned updates found")
                }
                
            } catch (e: Exception) {
                VWLog.e(TAG, "Error during orphaned update cleanup", e)
            }
        }
        
        /**
         * Same scan-and-delete pattern as the other passes. A row is deleted when jobExists
         * returns false, which happens for a null job id or for an id with no Job row.
         */
        private fun cleanupCustomFieldUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(CustomFieldUpdate::class.java)
                // Every row of this type is fetched in one call before any delete, so the loop
                // runs over that result rather than the live table.
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    // A failed job lookup reports the job as present, so an unreadable row is kept
                    // rather than deleted.
                    if (!jobExists(update.job_id)) {
                        dao.delete(update)
                        // The counter moves only after delete returns. If delete throws, the
                        // exception leaves the loop, so the rest of this type waits for a later
                        // run.
                        stats.customFieldUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned CustomFieldUpdate for job ${update.job_id}")
                    }
                }
            } catch (e: SQLException) {
                // Only SQLException is caught here. Other exceptions reach cleanupOrphanedUpdates
                // and end the whole run.
                VWLog.e(TAG, "Error cleaning up CustomFieldUpdates", e)
            }
        }
        
        /**
         * Unlike the other passes, this one calls the update's own cleanup before deleting the
         * row.
         */
        private fun cleanupImageCustomFieldUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(ImageCustomFieldUpdate::class.java)
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    if (!jobExists(update.job_id)) {
                        // cleanup runs with the application context from App.get() before the
                        // delete. If the delete then fails, cleanup has already happened but the
                        // row stays in the table.
                        update.cleanup(App.get().getApplicationContext())
                        dao.delete(update)
                        stats.imageCustomFieldUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned ImageCustomFieldUpdate for job ${update.job_id}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up ImageCustomFieldUpdates", e)
            }
        }
        
        /**
         * Step completions follow the same rule, keyed on their job_id field.
         */
        private fun cleanupStepCompletions(stats: CleanupStats) {
            try {
                val dao = Daos.get(StepCompletion::class.java)
                val allCompletions = dao.queryForAll()
                
                for (completion in allCompletions) {
                    if (!jobExists(completion.job_id)) {
                        dao.delete(completion)
                        stats.stepCompletionsRemoved++
                        VWLog.d(TAG, "Removed orphaned StepCompletion for job ${completion.job_id}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up StepCompletions", e)
            }
        }
        
        /**
         * Job events are removed by the same job_id check.
         */
        private fun cleanupJobEvents(stats: CleanupStats) {
            try {
                val dao = Daos.get(JobEvent::class.java)
                val allEvents = dao.queryForAll()
                
                for (event in allEvents) {
                    if (!jobExists(event.job_id)) {
                        dao.delete(event)
                        stats.jobEventsRemoved++
                        VWLog.d(TAG, "Removed orphaned JobEvent for job ${event.job_id}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up JobEvents", e)
            }
        }
        
        /**
         * JobNoteUpdate exposes its job reference as jobId rather than job_id. Otherwise the rule
         * is unchanged.
         */
        private fun cleanupJobNoteUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(JobNoteUpdate::class.java)
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    if (!jobExists(update.jobId)) {
                        dao.delete(update)
                        stats.jobNoteUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned JobNoteUpdate for job ${update.jobId}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up JobNoteUpdates", e)
            }
        }
        
        /**
         * Proof-of-delivery updates are checked by job_id like the others.
         */
        private fun cleanupProofOfDeliveryUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(ProofOfDeliveryUpdate::class.java)
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    if (!jobExists(update.job_id)) {
                        dao.delete(update)
                        stats.proofOfDeliveryUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned ProofOfDeliveryUpdate for job ${update.job_id}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up ProofOfDeliveryUpdates", e)
            }
        }
        
        /**
         * Invoice updates are checked by job_id like the others.
         */
        private fun cleanupInvoiceUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(InvoiceUpdate::class.java)
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    if (!jobExists(update.job_id)) {
                        dao.delete(update)
                        stats.invoiceUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned InvoiceUpdate for job ${update.job_id}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up InvoiceUpdates", e)
            }
        }
        
        /**
         * HazardUpdate uses the jobId field name. A null value still marks the row as orphaned.
         */
        private fun cleanupHazardUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(HazardUpdate::class.java)
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    if (!jobExists(update.jobId)) {
                        dao.delete(update)
                        stats.hazardUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned HazardUpdate for job ${update.jobId}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up HazardUpdates", e)
            }
        }
        
        /**
         * Final pass. Its counter is the last one summed and printed by CleanupStats.
         */
        private fun cleanupHazardSignatureUpdates(stats: CleanupStats) {
            try {
                val dao = Daos.get(HazardSignatureUpdate::class.java)
                val allUpdates = dao.queryForAll()
                
                for (update in allUpdates) {
                    if (!jobExists(update.jobId)) {
                        dao.delete(update)
                        stats.hazardSignatureUpdatesRemoved++
                        VWLog.d(TAG, "Removed orphaned HazardSignatureUpdate for job ${update.jobId}")
                    }
                }
            } catch (e: SQLException) {
                VWLog.e(TAG, "Error cleaning up HazardSignatureUpdates", e)
            }
        }
        
        /**
         * Checks if a job with the given ID exists in the database.
         * @param jobId The job ID to check
         * @return false if the job is known to be missing, true otherwise
         */
        private fun jobExists(jobId: Long?): Boolean {
            // A null id is treated as a missing job, so any update row with no job reference is
            // always deleted.
            if (jobId == null) return false
            
            try {
                // Every row checked issues one idExists query. A table of N updates therefore
                // costs N lookups against the Job table.
                return Daos.get(Job::class.java).idExists(jobId)
            } catch (e: SQLException) {
                // A failed lookup is reported as "present". The caller then keeps the update
                // until a later run can check it.
                VWLog.e(TAG, "Error checking if job exists: $jobId", e)
                return true
            }
        }
    
        /**
         * Statistics for cleanup operations
         */
        private data class CleanupStats(
            var customFieldUpdatesRemoved: Int = 0,
            var imageCustomFieldUpdatesRemoved: Int = 0,
            var stepCompletionsRemoved: Int = 0,
            var jobUpdatesRemoved: Int = 0,
            var jobEventsRemoved: Int = 0,
            var jobNoteUpdatesRemoved: Int = 0,
            var proofOfDeliveryUpdatesRemoved: Int = 0,
            var invoiceUpdatesRemoved: Int = 0,
            var hazardUpdatesRemoved: Int = 0,
            var hazardSignatureUpdatesRemoved: Int = 0
        ) {
            /**
             * Sums all ten counters, so the total decides which log line cleanupOrphanedUpdates
             * writes.
             */
            fun getTotalRemoved(): Int {
                return customFieldUpdatesRemoved + imageCustomFieldUpdatesRemoved + 
                       stepCompletionsRemoved + jobUpdatesRemoved + jobEventsRemoved +
                       jobNoteUpdatesRemoved + proofOfDeliveryUpdatesRemoved + 
                       invoiceUpdatesRemoved + hazardUpdatesRemoved + hazardSignatureUpdatesRemoved
            }
            
            /**
             * Replaces the data-class default with labelled counts, for example
             * "CustomFieldUpdates: 2, ImageCustomFieldUpdates: 0, ...", and this text is embedded
             * in the summary log.
             */
            override fun toString(): String {
                return "CustomFieldUpdates: $customFieldUpdatesRemoved, " +
                       "ImageCustomFieldUpdates: $imageCustomFieldUpdatesRemoved, " +
                       "StepCompletions: $stepCompletionsRemoved, " +
                       "JobUpdates: $jobUpdatesRemoved, " +
                       "JobEvents: $jobEventsRemoved, " +
                       "JobNoteUpdates: $jobNoteUpdatesRemoved, " +
                       "ProofOfDeliveryUpdates: $proofOfDeliveryUpdatesRemoved, " +
                       "InvoiceUpdates: $invoiceUpdatesRemoved, " +
                       "HazardUpdates: $hazardUpdatesRemoved, " +
                       "HazardSignatureUpdates: $hazardSignatureUpdatesRemoved"
            }
        }
    }
}
