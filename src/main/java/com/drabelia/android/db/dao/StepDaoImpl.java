package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Step;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Step. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class StepDaoImpl extends BaseDaoImpl<Step, Long> implements StepDao {
    public StepDaoImpl(Class<Step> dataClass) throws SQLException {
        super(dataClass);
    }

    public StepDaoImpl(ConnectionSource connectionSource, Class<Step> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public StepDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Step> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
