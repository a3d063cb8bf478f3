package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.CustomFieldCondition;

/**
 * ORMLite DAO for CustomFieldCondition, keyed by a String id.
 */
public interface CustomFieldConditionDao extends Dao<CustomFieldCondition, String> {
}
