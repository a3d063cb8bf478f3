package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.JobDependency;

/**
 * ORMLite DAO for JobDependency, keyed by a String id.
 */
public interface JobDependencyDao extends Dao<JobDependency, String> {
}
