package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.CannedResponse;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on CannedResponse. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class CannedResponseDaoImpl extends BaseDaoImpl<CannedResponse, Long> implements CannedResponseDao {
    public CannedResponseDaoImpl(Class<CannedResponse> dataClass) throws SQLException {
        super(dataClass);
    }

    public CannedResponseDaoImpl(ConnectionSource connectionSource, Class<CannedResponse> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CannedResponseDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<CannedResponse> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
