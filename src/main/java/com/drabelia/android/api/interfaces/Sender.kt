/*
 * Contract for a sync step that sends data, given progress start and step.
 */
package com.drabelia.android.api.interfaces

interface Sender : SyncExecutor {
    @Throws(Exception::class)
    fun send(progressStart: Float, progressStep: Float)
}
