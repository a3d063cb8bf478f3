package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Step;

/**
 * ORMLite DAO for Step, keyed by a Long id.
 */
public interface StepDao extends Dao<Step, Long> {
}
