package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.ImageCustomFieldUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on ImageCustomFieldUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class ImageCustomFieldUpdateDaoImpl extends BaseDaoImpl<ImageCustomFieldUpdate, Long> {
    public ImageCustomFieldUpdateDaoImpl(Class<ImageCustomFieldUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public ImageCustomFieldUpdateDaoImpl(ConnectionSource connectionSource, Class<ImageCustomFieldUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ImageCustomFieldUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<ImageCustomFieldUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
