package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Worker;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Worker. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class WorkerDaoImpl extends BaseDaoImpl<Worker, Long> implements WorkerDao {
    public WorkerDaoImpl(Class<Worker> dataClass) throws SQLException {
        super(dataClass);
    }

    public WorkerDaoImpl(ConnectionSource connectionSource, Class<Worker> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public WorkerDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Worker> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
