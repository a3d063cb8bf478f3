package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.MessagingMessage;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on MessagingMessage. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class UnsyncedChatMessageDaoImpl extends BaseDaoImpl<MessagingMessage, String> {
    public UnsyncedChatMessageDaoImpl(Class<MessagingMessage> dataClass) throws SQLException {
        super(dataClass);
    }

    public UnsyncedChatMessageDaoImpl(ConnectionSource connectionSource, Class<MessagingMessage> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public UnsyncedChatMessageDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<MessagingMessage> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
