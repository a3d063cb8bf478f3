/*
 * Contract for a sync step that pulls data, given progress start and step.
 */
package com.drabelia.android.api.interfaces

interface Fetcher : SyncExecutor {
    @Throws(Exception::class)
    fun fetch(progressStart: Float, progressStep: Float)
}
