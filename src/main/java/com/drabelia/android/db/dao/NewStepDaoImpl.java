package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.NewStep;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on NewStep. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class NewStepDaoImpl extends BaseDaoImpl<NewStep, Long> {
    public NewStepDaoImpl(Class<NewStep> dataClass) throws SQLException {
        super(dataClass);
    }

    public NewStepDaoImpl(ConnectionSource connectionSource, Class<NewStep> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public NewStepDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<NewStep> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
