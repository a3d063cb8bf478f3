package com.drabelia.android.api.interfaces

import com.drabelia.android.model.AbstractUpdate

import java.sql.SQLException

/**
 * Contract for sending one update of a given AbstractUpdate subtype.
 */
interface UpdateSender<T : AbstractUpdate> {
    @Throws(SQLException::class)
    fun send(update: T)
}
