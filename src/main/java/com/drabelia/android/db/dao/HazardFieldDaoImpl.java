package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.HazardField;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on HazardField. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardFieldDaoImpl extends BaseDaoImpl<HazardField, String> implements HazardFieldDao {
    public HazardFieldDaoImpl(Class<HazardField> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardFieldDaoImpl(ConnectionSource connectionSource, Class<HazardField> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HazardFieldDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<HazardField> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
