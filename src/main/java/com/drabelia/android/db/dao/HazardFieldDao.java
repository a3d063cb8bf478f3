package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.HazardField;

/**
 * ORMLite DAO for HazardField, keyed by a String id.
 */
public interface HazardFieldDao extends Dao<HazardField, String> {
}
