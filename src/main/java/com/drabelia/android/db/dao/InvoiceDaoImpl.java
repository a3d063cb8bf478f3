package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Invoice;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Invoice. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class InvoiceDaoImpl extends BaseDaoImpl<Invoice, Long> implements InvoiceDao {
    public InvoiceDaoImpl(Class<Invoice> dataClass) throws SQLException {
        super(dataClass);
    }

    public InvoiceDaoImpl(ConnectionSource connectionSource, Class<Invoice> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public InvoiceDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Invoice> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
