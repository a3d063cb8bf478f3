package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Customer;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Customer. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class CustomerDaoImpl extends BaseDaoImpl<Customer, Long> implements CustomerDao {
    public CustomerDaoImpl(Class<Customer> dataClass) throws SQLException {
        super(dataClass);
    }

    public CustomerDaoImpl(ConnectionSource connectionSource, Class<Customer> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public CustomerDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Customer> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
