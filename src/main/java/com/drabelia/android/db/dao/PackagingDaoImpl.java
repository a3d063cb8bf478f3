/*
 * Concrete ORMLite DAO for Packaging entities with Long primary keys. It declares no extra
 * methods, and every constructor only delegates to its BaseDaoImpl counterpart.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Packaging;

import java.sql.SQLException;

public class PackagingDaoImpl extends BaseDaoImpl<Packaging, Long> implements PackagingDao {

    public PackagingDaoImpl(Class<Packaging> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Mapping is taken from the Packaging class annotations.
     */
    public PackagingDaoImpl(ConnectionSource connectionSource, Class<Packaging> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The explicit table config overrides annotation mapping.
     */
    public PackagingDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Packaging> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
