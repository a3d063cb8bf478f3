package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.MessagingThread;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on MessagingThread. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class MessageThreadDaoImpl extends BaseDaoImpl<MessagingThread, String> {
    public MessageThreadDaoImpl(Class<MessagingThread> dataClass) throws SQLException {
        super(dataClass);
    }

    public MessageThreadDaoImpl(ConnectionSource connectionSource, Class<MessagingThread> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public MessageThreadDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<MessagingThread> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
