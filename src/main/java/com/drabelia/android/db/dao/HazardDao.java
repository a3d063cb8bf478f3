package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Hazard;

/**
 * ORMLite DAO for Hazard, keyed by a String id.
 */
public interface HazardDao extends Dao<Hazard, String> {
}
