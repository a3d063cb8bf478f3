package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Beacon;

/**
 * ORMLite DAO for Beacon, keyed by a Long id.
 */
public interface BeaconDao extends Dao<Beacon, Long> {
}
