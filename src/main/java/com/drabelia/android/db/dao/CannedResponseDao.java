package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.CannedResponse;

/**
 * ORMLite DAO for CannedResponse, keyed by a Long id.
 */
public interface CannedResponseDao extends Dao<CannedResponse, Long> {
}
