package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.NewCustomField;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on NewCustomField. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class NewCustomFieldDaoImpl extends BaseDaoImpl<NewCustomField, Long> {
    public NewCustomFieldDaoImpl(Class<NewCustomField> dataClass) throws SQLException {
        super(dataClass);
    }

    public NewCustomFieldDaoImpl(ConnectionSource connectionSource, Class<NewCustomField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public NewCustomFieldDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<NewCustomField> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
