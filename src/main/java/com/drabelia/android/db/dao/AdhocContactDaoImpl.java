/*
 * Concrete ORMLite DAO for AdhocContact that AdhocContact's own table annotation names as its
 * daoClass. Every query, create, update and delete comes from BaseDaoImpl.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.AdhocContact;

import java.sql.SQLException;

public class AdhocContactDaoImpl extends BaseDaoImpl<AdhocContact, Long> implements AdhocContactDao {
    public AdhocContactDaoImpl(Class<AdhocContact> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Column mapping and the adhoc_contacts table name are read from AdhocContact's annotations.
     */
    public AdhocContactDaoImpl(ConnectionSource connectionSource, Class<AdhocContact> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Uses an explicit table config in place of the class annotations.
     */
    public AdhocContactDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<AdhocContact> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
