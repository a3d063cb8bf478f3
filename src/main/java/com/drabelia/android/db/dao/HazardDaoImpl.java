package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Hazard;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Hazard. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardDaoImpl extends BaseDaoImpl<Hazard, String> implements HazardDao {
    public HazardDaoImpl(Class<Hazard> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardDaoImpl(ConnectionSource connectionSource, Class<Hazard> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HazardDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Hazard> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
