package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.HazardUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on HazardUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardUpdateDaoImpl extends BaseDaoImpl<HazardUpdate, String> implements HazardUpdateDao {
    public HazardUpdateDaoImpl(Class<HazardUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardUpdateDaoImpl(ConnectionSource connectionSource, Class<HazardUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HazardUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<HazardUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
