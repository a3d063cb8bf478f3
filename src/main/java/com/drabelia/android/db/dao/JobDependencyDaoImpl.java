package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.JobDependency;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on JobDependency. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class JobDependencyDaoImpl extends BaseDaoImpl<JobDependency, String> implements JobDependencyDao {
    public JobDependencyDaoImpl(Class<JobDependency> dataClass) throws SQLException {
        super(dataClass);
    }

    public JobDependencyDaoImpl(ConnectionSource connectionSource, Class<JobDependency> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public JobDependencyDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<JobDependency> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
