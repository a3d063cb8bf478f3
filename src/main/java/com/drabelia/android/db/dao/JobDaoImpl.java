package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Job;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Job. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class JobDaoImpl extends BaseDaoImpl<Job, Long> implements JobDao {
    public JobDaoImpl(Class<Job> dataClass) throws SQLException {
        super(dataClass);
    }

    public JobDaoImpl(ConnectionSource connectionSource, Class<Job> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public JobDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Job> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
