package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.NewJob;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on NewJob. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class NewJobDaoImpl extends BaseDaoImpl<NewJob, Long> {
    public NewJobDaoImpl(Class<NewJob> dataClass) throws SQLException {
        super(dataClass);
    }

    public NewJobDaoImpl(ConnectionSource connectionSource, Class<NewJob> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public NewJobDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<NewJob> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
