package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.StepCompletion;

/**
 * ORMLite DAO for StepCompletion, keyed by a Long id.
 */
public interface StepCompletionDao extends Dao<StepCompletion, Long> {
}
