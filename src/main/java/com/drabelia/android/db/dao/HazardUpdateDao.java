package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.HazardUpdate;

/**
 * ORMLite DAO for HazardUpdate, keyed by a String id.
 */
public interface HazardUpdateDao extends Dao<HazardUpdate, String> {
}
