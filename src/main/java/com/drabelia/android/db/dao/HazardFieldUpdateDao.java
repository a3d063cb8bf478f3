package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.HazardFieldUpdate;

/**
 * ORMLite DAO for HazardFieldUpdate, keyed by a String id.
 */
public interface HazardFieldUpdateDao extends Dao<HazardFieldUpdate, String> {
}
