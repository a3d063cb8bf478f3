package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Beacon;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Beacon. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class BeaconDaoImpl extends BaseDaoImpl<Beacon, Long> implements BeaconDao {
    public BeaconDaoImpl(Class<Beacon> dataClass) throws SQLException {
        super(dataClass);
    }

    public BeaconDaoImpl(ConnectionSource connectionSource, Class<Beacon> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public BeaconDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Beacon> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
