package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Job;

/**
 * ORMLite DAO for Job, keyed by a Long id.
 */
public interface JobDao extends Dao<Job, Long> {
}
