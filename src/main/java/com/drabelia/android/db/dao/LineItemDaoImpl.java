package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.LineItem;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on LineItem. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class LineItemDaoImpl extends BaseDaoImpl<LineItem, Long> implements LineItemDao {
    public LineItemDaoImpl(Class<LineItem> dataClass) throws SQLException {
        super(dataClass);
    }

    public LineItemDaoImpl(ConnectionSource connectionSource, Class<LineItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public LineItemDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LineItem> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
