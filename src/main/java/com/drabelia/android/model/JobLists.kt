/*
 * Holds the loaded job lists and template counts, which JvmField exposes to Java as plain fields.
 */
package com.drabelia.android.model

class JobLists {
    @JvmField
    var jobs: MutableList<Job> = mutableListOf()
    @JvmField
    var newJobs: MutableList<NewJob> = mutableListOf()
    @JvmField
    var jobTemplateCount = 0L
    @JvmField
    var incidentTemplateCount = 0L
    @JvmField
    var quoteTemplateCount = 0L

    /**
     * Scans the jobs in order and returns the first one whose _id matches. Jobs with a null _id
     * are skipped, and when nothing matches it returns null.
     */
    fun jobById(identifier: Long): Job? {
        for (job in jobs) {
            val id = job._id ?: continue
            if (id == identifier) {
                return job
            }
        }
        return null
    }
}
