package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.LineItemUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on LineItemUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class LineItemUpdateDaoImpl extends BaseDaoImpl<LineItemUpdate, Long> {
    public LineItemUpdateDaoImpl(Class<LineItemUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public LineItemUpdateDaoImpl(ConnectionSource connectionSource, Class<LineItemUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public LineItemUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<LineItemUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
