/*
 * Typed ORMLite DAO contract for AdhocContact rows keyed by Long ids.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.AdhocContact;

public interface AdhocContactDao extends Dao<AdhocContact, Long> {
}
