package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Equipment;

/**
 * ORMLite DAO for Equipment, keyed by a Long id.
 */
public interface EquipmentDao extends Dao<Equipment, Long> {
}
