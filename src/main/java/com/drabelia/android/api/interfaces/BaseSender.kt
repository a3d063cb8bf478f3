/*
 * Base for senders. It supplies the context, the app-wide prefs, a permission set read from prefs
 * once and cached per instance, and the DAO for sync activity entries.
 */
package com.drabelia.android.api.interfaces

import android.content.Context

import com.drabelia.android.App
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.SyncActivityEntryDao
import com.drabelia.android.model.SyncActivityEntry
import com.drabelia.android.util.PrefsHelper

abstract class BaseSender(protected val context: Context, private val events: SyncEvents) : Sender {
    val TAG: String = javaClass.simpleName

    private var cachedPermissions: HashSet<String>? = null

    val prefs: PrefsHelper
        get() = App.prefs()

    val permissions: HashSet<String>
        get() {
            if (cachedPermissions == null) {
                cachedPermissions = prefs.userPermissions
            }
            return cachedPermissions!!
        }

    /**
     * Looked up on each access and cast to SyncActivityEntryDao. If Daos returns another DAO type,
     * the cast throws ClassCastException.
     */
    val syncActivityDao: SyncActivityEntryDao
        get() = Daos.get(SyncActivityEntry::class.java) as SyncActivityEntryDao
}
