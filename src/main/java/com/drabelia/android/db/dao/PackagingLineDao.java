/*
 * Typed ORMLite DAO contract for PackagingLine rows keyed by Long ids.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.PackagingLine;

public interface PackagingLineDao extends Dao<PackagingLine, Long> {

}
