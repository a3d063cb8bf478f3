package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.SyncActivityEntry;

/**
 * ORMLite DAO for SyncActivityEntry, keyed by a Long id.
 */
public interface SyncActivityEntryDao extends Dao<SyncActivityEntry, Long> {
}
