package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Group;

/**
 * ORMLite DAO for Group, keyed by a Long id.
 */
public interface GroupDao extends Dao<Group, Long> {
}
