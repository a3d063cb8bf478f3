/*
 * Typed ORMLite DAO contract for Packaging rows keyed by Long ids.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Packaging;

public interface PackagingDao extends Dao<Packaging, Long> {

}
