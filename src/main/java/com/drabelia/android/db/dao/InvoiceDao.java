package com.drabelia.android.db.dao;

import com.j256.ormlite.dao.Dao;
import com.drabelia.android.model.Invoice;

/**
 * ORMLite DAO for Invoice, keyed by a Long id.
 */
public interface InvoiceDao extends Dao<Invoice, Long> {
}
