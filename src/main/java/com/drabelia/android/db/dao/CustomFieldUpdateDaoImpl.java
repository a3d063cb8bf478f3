package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.CustomFieldUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on CustomFieldUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class CustomFieldUpdateDaoImpl extends BaseDaoImpl<CustomFieldUpdate, Long> implements CustomFieldUpdateDao {
    public CustomFieldUpdateDaoImpl(Class<CustomFieldUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomFieldUpdateDaoImpl(ConnectionSource connectionSource, Class<CustomFieldUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomFieldUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<CustomFieldUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
