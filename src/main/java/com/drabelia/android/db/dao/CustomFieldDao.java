package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.CustomField;

/**
 * ORMLite DAO for CustomField, keyed by a Long id.
 */
public interface CustomFieldDao extends Dao<CustomField, Long> {
}
