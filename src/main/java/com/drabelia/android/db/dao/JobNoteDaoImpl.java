package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.JobNote;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on JobNote. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class JobNoteDaoImpl extends BaseDaoImpl<JobNote, String> implements JobNoteDao {
    public JobNoteDaoImpl(Class<JobNote> dataClass) throws SQLException {
        super(dataClass);
    }

    public JobNoteDaoImpl(ConnectionSource connectionSource, Class<JobNote> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public JobNoteDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<JobNote> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
