/*
 * Concrete ORMLite DAO for PackagingLine entities with Long primary keys. Query and update
 * behavior is all inherited, and each constructor forwards its arguments to BaseDaoImpl unchanged.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.PackagingLine;

import java.sql.SQLException;

public class PackagingLineDaoImpl extends BaseDaoImpl<PackagingLine, Long> implements PackagingLineDao {

    public PackagingLineDaoImpl(Class<PackagingLine> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Mapping is read from PackagingLine's ORMLite annotations.
     */
    public PackagingLineDaoImpl(ConnectionSource connectionSource, Class<PackagingLine> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Mapping comes from the supplied table config, not annotations.
     */
    public PackagingLineDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<PackagingLine> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
