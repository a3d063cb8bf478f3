package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.StepCompletion;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on StepCompletion. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class StepCompletionDaoImpl extends BaseDaoImpl<StepCompletion, Long> implements StepCompletionDao {
    public StepCompletionDaoImpl(Class<StepCompletion> dataClass) throws SQLException {
        super(dataClass);
    }

    public StepCompletionDaoImpl(ConnectionSource connectionSource, Class<StepCompletion> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public StepCompletionDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<StepCompletion> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
