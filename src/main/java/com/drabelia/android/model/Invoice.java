/*
 * Stores an invoice and its line items, and merges a fresh copy from the server into the stored
 * one. updateFieldsFrom copies the plain fields, then updateLineItems updates matching line items,
 * creates new ones and deletes this invoice's rows that the copy no longer lists.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.InvoiceDaoImpl;
import com.drabelia.android.db.dao.LineItemDao;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "invoices", daoClass = InvoiceDaoImpl.class)
public class Invoice {
	public static final String COLUMN_REMOTE_ID = "remoteId";

	/**
	 * Local generated key, transient so Gson skips it; remoteId holds the server id.
	 */
	@DatabaseField(generatedId = true)
	public transient Long id;

	@Expose
	@SerializedName("id")
	@DatabaseField
	public Long remoteId;

	@Expose
	@DatabaseField
	public String description;

	@Expose
	@DatabaseField
	public String number;

	@Expose
	@DatabaseField
	public double tax_rate;

	@ForeignCollectionField(eager = true)
	@Expose
	public Collection<LineItem> line_items;

	@Expose
	@DatabaseField
	public boolean description_editable;

	@Expose
	@DatabaseField
	public boolean tax_rate_editable;

	@Expose
	@DatabaseField
	public boolean line_items_editable;

	@Expose
	@DatabaseField
	public boolean must_use_pricebook;

	@Expose
	@DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
	public ArrayList<Long> pricebook_ids;

	public Invoice() {
	}

	public Invoice(String description, String number, double tax_rate) {
		this.description = description;
		this.number = number;
		this.tax_rate = tax_rate;
	}

	public boolean hasPricebooks() {
		return pricebook_ids != null && !pricebook_ids.isEmpty();
	}

	public void updateFieldsFrom(Invoice update) {
		tax_rate = update.tax_rate;
		number = update.number;
		description = update.description;
		remoteId = update.remoteId;
		description_editable = update.description_editable;
		tax_rate_editable = update.tax_rate_editable;
		line_items_editable = update.line_items_editable;
		must_use_pricebook = update.must_use_pricebook;
		// Copies the list, so later changes to the incoming invoice's list do not reach this one.
		pricebook_ids = update.pricebook_ids == null ? null : new ArrayList<>(update.pricebook_ids);
		// Line item failures are logged and swallowed, so the plain fields above stay updated even
		// when the line items are not.
		try {
			updateLineItems(update);
		} catch (Exception ex) {
			VWLog.e("TAG", "Exception: ", ex);
		}
	}

	/**
	 * This invoice must already be stored, since id scopes the delete. Example: stored remote ids
	 * 1, 2 and 3 and an update listing 2 and 4 leave 2 updated, 4 created, and 1 and 3 deleted.
	 */
	private void updateLineItems(Invoice update) throws Exception {
		LineItemDao lineItemDao = (LineItemDao) Daos.get(LineItem.class);

		List<Long> currentRemoteIds = new ArrayList<>();

		for (LineItem newLineItem : update.line_items) {
			currentRemoteIds.add(newLineItem.remote_id);

			LineItem existingLineItem = null;

			for (LineItem item : line_items) {
				// Incoming items are matched to stored ones with equalsWithRemote; a match is
				// updated in place, anything else is inserted.
				if (item.equalsWithRemote(newLineItem)) {
					existingLineItem = item;
					break;
				}
			}

			if (existingLineItem != null) {
				existingLineItem.updateFieldsFrom(newLineItem);
				existingLineItem.invoice = this;
				lineItemDao.update(existingLineItem);
			} else {
				newLineItem.invoice = this;
				// createIfNotExists skips the insert when a row with the same key is already
				// stored.
				lineItemDao.createIfNotExists(newLineItem);
			}
		}

		// delete line items of this invoice that are not in the update

		DeleteBuilder<LineItem, Long> deleteBuilder = lineItemDao.deleteBuilder();
		// Removes only rows whose remote_id is absent from the update and whose invoice_id is this
		// invoice's local id.
		deleteBuilder.where().notIn("remote_id", currentRemoteIds).and().eq("invoice_id", id);
		int lineItemsDeleted = lineItemDao.delete(deleteBuilder.prepare());
		VWLog.i("TAG", "deleted %d line items", lineItemsDeleted);
	}
}
