/*
 * Typed ORMLite DAO contract for ProductLine rows keyed by Long ids.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.ProductLine;

public interface ProductLineDao extends Dao<ProductLine, Long> {

}
