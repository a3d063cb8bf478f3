package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.CustomFieldUpdate;

/**
 * ORMLite DAO for CustomFieldUpdate, keyed by a Long id.
 */
public interface CustomFieldUpdateDao extends Dao<CustomFieldUpdate, Long> {
}
