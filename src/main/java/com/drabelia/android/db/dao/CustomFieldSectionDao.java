/*
 * Typed ORMLite DAO contract for CustomFieldSection rows keyed by Long ids.
 */
package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.CustomFieldSection;

public interface CustomFieldSectionDao extends Dao<CustomFieldSection, Long> {

}
