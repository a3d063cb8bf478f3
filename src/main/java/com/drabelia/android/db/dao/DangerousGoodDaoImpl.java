/*
 * Concrete ORMLite DAO for DangerousGood entities with Long primary keys. All persistence behavior
 * is inherited from BaseDaoImpl, and each constructor passes its arguments straight through.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.DangerousGood;

import java.sql.SQLException;

public class DangerousGoodDaoImpl extends BaseDaoImpl<DangerousGood, Long> implements DangerousGoodDao {

    public DangerousGoodDaoImpl(Class<DangerousGood> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Mapping is read from the entity class's ORMLite annotations.
     */
    public DangerousGoodDaoImpl(ConnectionSource connectionSource, Class<DangerousGood> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Mapping comes from the given table config instead of annotations.
     */
    public DangerousGoodDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<DangerousGood> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
