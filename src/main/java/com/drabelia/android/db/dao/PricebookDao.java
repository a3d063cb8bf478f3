package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Pricebook;

/**
 * ORMLite DAO for Pricebook, keyed by a Long id.
 */
public interface PricebookDao extends Dao<Pricebook, Long> {
}
