package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Customer;

/**
 * ORMLite DAO for Customer, keyed by a Long id.
 */
public interface CustomerDao extends Dao<Customer, Long> {
}
