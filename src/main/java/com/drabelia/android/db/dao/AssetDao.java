package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Asset;

/**
 * ORMLite DAO for Asset, keyed by a Long id.
 */
public interface AssetDao extends Dao<Asset, Long> {
}
