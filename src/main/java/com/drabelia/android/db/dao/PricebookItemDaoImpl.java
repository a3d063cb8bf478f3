package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.PricebookItem;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on PricebookItem. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class PricebookItemDaoImpl extends BaseDaoImpl<PricebookItem, Long> implements PricebookItemDao {
    public PricebookItemDaoImpl(Class<PricebookItem> dataClass) throws SQLException {
        super(dataClass);
    }

    public PricebookItemDaoImpl(ConnectionSource connectionSource, Class<PricebookItem> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public PricebookItemDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<PricebookItem> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
