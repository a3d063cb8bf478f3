package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;
import com.drabelia.android.model.Equipment;

import java.sql.SQLException;

/**
 * Concrete DAO named by the daoClass attribute on Equipment. It adds nothing beyond BaseDaoImpl
 * and only delegates to its constructors.
 */
public class EquipmentDaoImpl extends BaseDaoImpl<Equipment, Long> implements EquipmentDao {
    public EquipmentDaoImpl(Class<Equipment> dataClass) throws SQLException {
        super(dataClass);
    }

    public EquipmentDaoImpl(ConnectionSource connectionSource, Class<Equipment> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public EquipmentDaoImpl(ConnectionSource connectionSource, DatabaseTableConfig<Equipment> tableConfig) throws SQLException {
        super(connectionSource, tableConfig);
    }
}
