/*
 * Mirrors the server's customer list into the local table, unless the response came from the HTTP
 * cache. It streams the JSON array in callBatchTasks calls of up to 1000 records each. For each
 * record it stores the raw JSON and geocode fields taken from the delivery_contact object. A
 * stored row is rewritten only when its updated_at differs. The call that exhausts the array
 * deletes customers whose _id did not appear in the response.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomerDao;
import com.drabelia.android.model.Customer;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.concurrent.Callable;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class CustomerFetcher extends BaseFetcher {

	public CustomerFetcher(Context context, SyncEvents callbacks) {
		super(context, callbacks);
	}

	@Override
	public void fetch(float startProgress, float totalProgress) throws Exception {
		Response resp = VworkServiceInstance.get()
				.getCustomers(getPrefs().getAccessToken());

		if (resp == null)
			return;

        // A cached response means nothing changed since the last sync. Its body is closed and no
        // rows are written or deleted.
        if (VworkServiceInstance.responseIsFromCache(resp)) {
            InputStream ins = resp.getBody().in();

            ins.close();

            return;
        }

		final CustomerDao customerDao = Daos.get(Customer.class);
		final InputStream ins = resp.getBody().in();
		final JsonReader reader = new JsonReader(new InputStreamReader(ins));
		final HashSet<Long> ids = new HashSet<>();
		final JsonParser parser = new JsonParser();

		try {
			reader.beginArray();

			boolean isDone = false;
			final Integer[] customerCount = { 0 };

			while(! isDone) {
				isDone = (boolean) customerDao.callBatchTasks(new Callable<Boolean>() {
					@Override
					public Boolean call() throws IOException, SQLException {
						boolean isBatchDone = false;

						while(! isBatchDone && reader.hasNext()) {
							final JsonElement elm = parser.parse(reader);

							final Customer customer = GsonInstance.getInstance().fromJson(elm, Customer.class);

              // Keeps the element's complete JSON text alongside the mapped fields.
              customer.json = elm.toString();

              // Coordinates come from the raw element's delivery_contact object, not from the
              // Gson-mapped customer.
              LocationAttributes locationAttributes = LocationAttributes.fromJsonElement(elm.getAsJsonObject().getAsJsonObject("delivery_contact"));

              if (locationAttributes != null && locationAttributes.hasLocationInfo()) {
                customer.is_geocoded = true;

                customer.lat = locationAttributes.lat;
                customer.lng = locationAttributes.lng;
                customer.formatted_address = locationAttributes.formatted_address;
              } else {
                // All three location fields are cleared, so a customer whose contact no longer
                // carries a location does not keep old coordinates.
                customer.is_geocoded = false;
                customer.lat = null;
                customer.lng = null;
                customer.formatted_address = null;
              }

              Customer existingCustomer = customerDao.queryForId(customer._id);
              if( existingCustomer == null ) {
                customerDao.create(customer);
              } else {
                // Writes only when the stored timestamp is null or differs from the incoming one.
                // If both carry the same updated_at, nothing is written, but the id is still
                // recorded below, so the row survives the delete.
                if (existingCustomer.updated_at == null || ! existingCustomer.updated_at.equals(customer.updated_at)) {
                  customerDao.update(customer);
                }
              }

							ids.add(customer._id);

							customerCount[0] = customerCount[0] + 1;

							// The counter is a running total across calls, so batches end at
							// record 1000, 2000 and so on.
							if( customerCount[0] % 1000 == 0 ) {
								// end this batch transaction every 1000 records
								isBatchDone = true;
							}
						}

						/*
						 * Delete customers that are no longer on the server
						 */
						if (!isBatchDone) {
							DeleteBuilder deleteBuilder = customerDao.deleteBuilder();
							// Runs only in the call that found the array exhausted, by which point
							// ids holds every _id in the response.
							deleteBuilder.where().not().in("_id", ids);
							long rowsAffected = customerDao.delete(deleteBuilder.prepare());
							VWLog.i(TAG, "Deleted %d customers", rowsAffected);
						}

						return ! isBatchDone;
					}
				});
			}
		} catch (RetrofitError ex) {
			VWLog.e(TAG, "fetch failed", ex);
			throw ex;
		} finally {
			reader.close();
			ins.close();
		}
	}
}
