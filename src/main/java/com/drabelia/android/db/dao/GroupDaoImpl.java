package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Group;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Group. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class GroupDaoImpl extends BaseDaoImpl<Group, Long> implements GroupDao {
    public GroupDaoImpl(Class<Group> dataClass) throws SQLException {
        super(dataClass);
    }

    public GroupDaoImpl(ConnectionSource connectionSource, Class<Group> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public GroupDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Group> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
