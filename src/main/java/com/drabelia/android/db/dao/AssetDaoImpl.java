package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Asset;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Asset. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class AssetDaoImpl extends BaseDaoImpl<Asset, Long> implements AssetDao {
    public AssetDaoImpl(Class<Asset> dataClass) throws SQLException {
        super(dataClass);
    }

    public AssetDaoImpl(ConnectionSource connectionSource, Class<Asset> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public AssetDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Asset> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
