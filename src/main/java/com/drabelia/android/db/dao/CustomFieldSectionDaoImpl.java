/*
 * Concrete ORMLite DAO for CustomFieldSection entities with Long primary keys. It adds no queries
 * of its own, and each constructor forwards unchanged to the matching BaseDaoImpl constructor.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.CustomFieldSection;

import java.sql.SQLException;

public class CustomFieldSectionDaoImpl extends BaseDaoImpl<CustomFieldSection, Long> implements CustomFieldSectionDao {

    public CustomFieldSectionDaoImpl(Class<CustomFieldSection> dataClass) throws SQLException {
        super(dataClass);
    }

    /**
     * Table and column mapping are read from annotations on the data class.
     */
    public CustomFieldSectionDaoImpl(ConnectionSource connectionSource, Class<CustomFieldSection> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    /**
     * The supplied table config replaces annotation-based mapping.
     */
    public CustomFieldSectionDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<CustomFieldSection> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
