package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.SyncActivityEntry;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on SyncActivityEntry. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class SyncActivityEntryDaoImpl extends BaseDaoImpl<SyncActivityEntry, Long> implements SyncActivityEntryDao {
    public SyncActivityEntryDaoImpl(Class<SyncActivityEntry> dataClass) throws SQLException {
        super(dataClass);
    }

    public SyncActivityEntryDaoImpl(ConnectionSource connectionSource, Class<SyncActivityEntry> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public SyncActivityEntryDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<SyncActivityEntry> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
