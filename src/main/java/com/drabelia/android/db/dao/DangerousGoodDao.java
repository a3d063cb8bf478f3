/*
 * Typed ORMLite DAO contract for DangerousGood rows keyed by Long ids.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.DangerousGood;

public interface DangerousGoodDao extends Dao<DangerousGood, Long> {

}
