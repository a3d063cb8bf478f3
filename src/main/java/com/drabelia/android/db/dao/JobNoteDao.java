package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.JobNote;

/**
 * ORMLite DAO for JobNote, keyed by a String id.
 */
public interface JobNoteDao extends Dao<JobNote, String> {
}
