/*
 * Streams the customer list from the server and stores each customer locally, together with its
 * raw JSON and geocoding taken from its delivery contact. A response served from the HTTP cache is
 * discarded unread, so only fresh data is written. Records are read one JSON element at a time and
 * upserted in batches of up to 1000. Once the array ends, stored customers absent from it are
 * deleted. A RetrofitError is logged and rethrown after the reader and stream are closed.
 */
package com.drabelia.android.api.fetcher

import android.content.Context

import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.drabelia.android.GsonInstance
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.CustomerDao
import com.drabelia.android.model.Customer
import com.drabelia.android.model.LocationAttributes
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog

import java.io.InputStreamReader

import retrofit.RetrofitError

class CustomerFetcher(ctx: Context, event: SyncEvents) : BaseFetcher(ctx, event) {
    override fun fetch(progressStart: Float, progressStep: Float) {
        val prefs = prefs

        val responseTr = VworkServiceInstance.get().getCustomers(prefs.accessToken) ?: return
        // The cached body is closed here because this early return never reaches the finally block
        // that closes the stream on the normal path.
        if (VworkServiceInstance.responseIsFromCache(responseTr)) {
            responseTr.getBody().`in`().close()
            return
        }
        val customerDao = Daos.get(Customer::class.java) as CustomerDao

        val `in` = responseTr.getBody().`in`()
        val reader = JsonReader(InputStreamReader(`in`))
        val receivedIds = HashSet<Long>()
        val parser = JsonParser()
        // Counts records over all batches; when the count reaches a multiple of 1000, the current
        // batch ends.
        val created = IntArray(1)
        var noMoreData = false

        try {
            reader.beginArray()
            while (!noMoreData) {
                noMoreData = customerDao.callBatchTasks {
                    var shouldLoop = true
                    while (shouldLoop && reader.hasNext()) {
                        val rawCustomer = parser.parse(reader)

                        val customer = GsonInstance.getInstance().fromJson(rawCustomer, Customer::class.java)
                        // The raw element is kept as text alongside the mapped fields.
                        customer.json = rawCustomer.toString()

                        // Get geo fields from the delivery_contact
                        val deliveryContact = rawCustomer.getAsJsonObject().getAsJsonObject("delivery_contact")
                        val deliveryLocation: LocationAttributes?
                        if (deliveryContact != null)
                            deliveryLocation = LocationAttributes.fromJsonElement(deliveryContact)
                        else
                            deliveryLocation = null

                        // The geo fields are always overwritten. A customer whose delivery contact
                        // has no location info is reset to not geocoded, with null coordinates and
                        // a null address.
                        if (deliveryLocation != null && deliveryLocation.hasLocationInfo()) {
                            customer.is_geocoded = true
                            customer.lat = deliveryLocation.lat
                            customer.lng = deliveryLocation.lng
                            customer.formatted_address = deliveryLocation.formatted_address
                        } else {
                            customer.is_geocoded = false
                            customer.lat = null
                            customer.lng = null
                            customer.formatted_address = null
                        }

                        val existingRecord = customerDao.queryForId(customer._id)
                        if (existingRecord == null) {
                            customerDao.create(customer)
                        } else if (existingRecord.updated_at == null || existingRecord.updated_at != customer.updated_at) {
                            customerDao.update(customer)
                        }

                        receivedIds.add(customer._id)

                        // Give it a break after 1000 records
                        if ((++created[0]) % 1000 == 0) {
                            shouldLoop = false
                        }
                    }

                    // Reaching here with shouldLoop still true means reader.hasNext() returned
                    // false. At that point receivedIds holds every customer id, so the deletion
                    // cannot drop a customer that is still to be read.
                    if (!shouldLoop) {
                        // We are not going to finish this loop
                    } else {
                        // All records received so can delete customers not in receivedIds
                        val deleteRows = customerDao.deleteBuilder()
                        deleteRows.where().notIn("_id", receivedIds)
                        val numDeleted = customerDao.delete(deleteRows.prepare())
                        VWLog.i(TAG, "Deleted %d customers", numDeleted)
                    }
                    shouldLoop
                }
            }
        } catch (e: RetrofitError) {
            VWLog.e(TAG, "fetch failed", e)
            throw e
        } finally {
            reader.close()
            `in`.close()
        }
    }
}
