package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.PricebookItem;

/**
 * ORMLite DAO for PricebookItem, keyed by a Long id.
 */
public interface PricebookItemDao extends Dao<PricebookItem, Long> {
}
