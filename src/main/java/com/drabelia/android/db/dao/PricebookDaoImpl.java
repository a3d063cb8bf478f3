package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Pricebook;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Pricebook. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class PricebookDaoImpl extends BaseDaoImpl<Pricebook, Long> implements PricebookDao {
    public PricebookDaoImpl(Class<Pricebook> dataClass) throws SQLException {
        super(dataClass);
    }

    public PricebookDaoImpl(ConnectionSource connectionSource, Class<Pricebook> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public PricebookDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Pricebook> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
