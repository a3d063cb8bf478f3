/*
 * Concrete ORMLite DAO for ProductLine entities with Long primary keys. It relies entirely on
 * BaseDaoImpl, with each constructor delegating directly to the superclass.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.ProductLine;

import java.sql.SQLException;

public class ProductLineDaoImpl extends BaseDaoImpl<ProductLine, Long> implements ProductLineDao {

    public ProductLineDaoImpl(Class<ProductLine> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Mapping is read from ProductLine's class annotations.
     */
    public ProductLineDaoImpl(ConnectionSource connectionSource, Class<ProductLine> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The given table config replaces annotation-based mapping.
     */
    public ProductLineDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<ProductLine> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
