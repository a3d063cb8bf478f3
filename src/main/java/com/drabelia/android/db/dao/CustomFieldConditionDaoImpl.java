package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.CustomFieldCondition;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on CustomFieldCondition. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class CustomFieldConditionDaoImpl extends BaseDaoImpl<CustomFieldCondition, String> implements CustomFieldConditionDao {
    public CustomFieldConditionDaoImpl(Class<CustomFieldCondition> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomFieldConditionDaoImpl(ConnectionSource connectionSource, Class<CustomFieldCondition> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomFieldConditionDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<CustomFieldCondition> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
