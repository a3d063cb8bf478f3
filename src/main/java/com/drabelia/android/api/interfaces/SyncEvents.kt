/*
 * Posts sync progress on the app bus and keeps the newest event in a companion field shared by all
 * instances, readable anywhere until clearLastEvent resets it.
 */
package com.drabelia.android.api.interfaces

import com.drabelia.android.App
import com.drabelia.android.ui.events.SyncProgressEvent

class SyncEvents {
    companion object {
        var lastEvent: SyncProgressEvent? = null
            private set

        @JvmStatic fun clearLastEvent() {
            lastEvent = null
        }
    }

    fun send(progress: Int, message: String?, isError: Boolean) {
        lastEvent = SyncProgressEvent(progress, message, isError)
        App.bus().post(lastEvent)
    }
}
