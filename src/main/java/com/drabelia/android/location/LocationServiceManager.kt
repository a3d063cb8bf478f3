package com.drabelia.android.location

import android.content.Context
import com.drabelia.android.service.ServiceManager

/**
 * Starts and stops position tracking. The work is done by [ServiceManager]; this object is the
 * entry point the screens and the operating-hours service use.
 */
object LocationServiceManager {

    fun startPositionTrackingService(context: Context) {
        ServiceManager.startPositionTrackingService(context)
    }

    fun stopPositionTrackingService(context: Context) {
        ServiceManager.stopPositionTrackingService(context)
    }
}
