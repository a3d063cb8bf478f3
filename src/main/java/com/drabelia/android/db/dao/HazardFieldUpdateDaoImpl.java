package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.HazardFieldUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on HazardFieldUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardFieldUpdateDaoImpl extends BaseDaoImpl<HazardFieldUpdate, String> implements HazardFieldUpdateDao {
    public HazardFieldUpdateDaoImpl(Class<HazardFieldUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardFieldUpdateDaoImpl(ConnectionSource connectionSource, Class<HazardFieldUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HazardFieldUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<HazardFieldUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
