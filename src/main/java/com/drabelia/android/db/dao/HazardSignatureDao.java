package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.HazardSignature;

/**
 * ORMLite DAO for HazardSignature, keyed by a String id.
 */
public interface HazardSignatureDao extends Dao<HazardSignature, String> {
}
