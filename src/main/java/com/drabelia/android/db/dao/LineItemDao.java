package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.LineItem;

/**
 * ORMLite DAO for LineItem, keyed by a Long id.
 */
public interface LineItemDao extends Dao<LineItem, Long> {
}
