package com.drabelia.android.handler

/**
 * Callback handler for accept/decline job operations.
 */
interface AcceptDeclineHandler {
    /**
     * Called when the accept/decline operation succeeds.
     *
     * @param jobId The job ID
     * @param accept true if accepted, false if declined
     * @param reasonId The reason ID if decline with reason, null otherwise
     */
    fun handleSuccess(jobId: Long, accept: Boolean, reasonId: Long?)

    /**
     * Called when the accept/decline operation fails.
     *
     * @param jobId The job ID
     * @param accept true if accept action, false if decline action
     * @param reasonId The reason ID if decline with reason, null otherwise
     * @param errorMessage Error description
     * @param error The exception if applicable
     */
    fun handleFailure(jobId: Long, accept: Boolean, reasonId: Long?, errorMessage: String, error: Exception?)
}
