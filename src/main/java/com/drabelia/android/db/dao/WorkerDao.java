package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Worker;

/**
 * ORMLite DAO for Worker, keyed by a Long id.
 */
public interface WorkerDao extends Dao<Worker, Long> {
}
