package com.drabelia.android.api

/**
 * Sync progress states, each identified by an integer value.
 */
enum class SyncProgress(val value: Int) {
    /**
     * These codes are passed as the progress value to SyncEvents.send, for example IDLE when a
     * sync is refused.
     */
    DONE(100),
    IDLE(101);

    companion object {
        /**
         * Convenience function. Returns the SyncProgress associated with the `value`, or `null` if none is associated.
         */
        fun fromValue(value: Int): SyncProgress? {
            for (e in SyncProgress.values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null
        }
    }
}
