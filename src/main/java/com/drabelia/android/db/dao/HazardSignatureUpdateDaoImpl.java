package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.HazardSignatureUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on HazardSignatureUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardSignatureUpdateDaoImpl extends BaseDaoImpl<HazardSignatureUpdate, Long> {
    public HazardSignatureUpdateDaoImpl(Class<HazardSignatureUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardSignatureUpdateDaoImpl(ConnectionSource connectionSource, Class<HazardSignatureUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HazardSignatureUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<HazardSignatureUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
