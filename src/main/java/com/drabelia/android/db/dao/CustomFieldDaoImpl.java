package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.CustomField;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on CustomField. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class CustomFieldDaoImpl extends BaseDaoImpl<CustomField, Long> implements CustomFieldDao {
    public CustomFieldDaoImpl(Class<CustomField> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomFieldDaoImpl(ConnectionSource connectionSource, Class<CustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomFieldDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<CustomField> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
