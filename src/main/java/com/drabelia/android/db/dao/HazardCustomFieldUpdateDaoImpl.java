/*
 * Gives ORMLite a DAO class for HazardCustomFieldUpdate rows with String keys. Every constructor
 * passes its arguments unchanged to BaseDaoImpl.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.HazardCustomFieldUpdate;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on HazardCustomFieldUpdate. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class HazardCustomFieldUpdateDaoImpl extends BaseDaoImpl<HazardCustomFieldUpdate, String> implements HazardCustomFieldUpdateDao {
    public HazardCustomFieldUpdateDaoImpl(Class<HazardCustomFieldUpdate> dataClass) throws SQLException {
        super(dataClass);
    }

    public HazardCustomFieldUpdateDaoImpl(ConnectionSource connectionSource, Class<HazardCustomFieldUpdate> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * Takes a table config built beforehand, so the table layout comes from that config rather
     * than from the class's annotations.
     */
    public HazardCustomFieldUpdateDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<HazardCustomFieldUpdate> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
