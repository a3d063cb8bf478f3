package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.HazardSignature;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on HazardSignature. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardSignatureDaoImpl extends BaseDaoImpl<HazardSignature, String> implements HazardSignatureDao {
    public HazardSignatureDaoImpl(Class<HazardSignature> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardSignatureDaoImpl(ConnectionSource connectionSource, Class<HazardSignature> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public HazardSignatureDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<HazardSignature> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
