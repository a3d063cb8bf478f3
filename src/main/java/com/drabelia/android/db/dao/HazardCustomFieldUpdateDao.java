package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.HazardCustomFieldUpdate;

/**
 * ORMLite DAO for HazardCustomFieldUpdate, keyed by a String id.
 */
public interface HazardCustomFieldUpdateDao extends Dao<HazardCustomFieldUpdate, String> {
}
