/*
 * Base for fetchers. It holds the context and sync event sink, and exposes the app-wide prefs. It
 * also reads the user's permission set from prefs once, then caches it for this instance's
 * lifetime.
 */
package com.drabelia.android.api.interfaces

import android.content.Context

import com.drabelia.android.App
import com.drabelia.android.util.PrefsHelper

abstract class BaseFetcher(protected val context: Context, private val syncEvent: SyncEvents) : Fetcher {
    val TAG: String = javaClass.simpleName

    private var cachedPermissions: HashSet<String>? = null

    val prefs: PrefsHelper
        get() = App.prefs()

    val permissions: HashSet<String>
        get() {
            // Loaded only on first access; later changes to the stored permissions are not seen by
            // this instance.
            if (cachedPermissions == null) {
                cachedPermissions = prefs.userPermissions
            }
            return cachedPermissions!!
        }
}
