/*
 * Refreshes local pricebooks and their items by streaming each pricebook's JSON from the server.
 * For every pricebook the server lists, a stored copy leads to a request for changes since its
 * updated_at, and a missing copy leads to a full request. Each item in the stream is read one at a
 * time and is either saved or deleted according to deleted_at. The pricebook row is saved after
 * its object has been read. A non-delta response also removes stored items that the stream left
 * out. Finally, local pricebooks the server no longer lists are deleted.
 */
package com.drabelia.android.api.fetcher

import android.content.Context
import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.drabelia.android.GsonInstance
import com.drabelia.android.ISO8601Serializer
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.PricebookDao
import com.drabelia.android.db.dao.PricebookItemDao
import com.drabelia.android.model.Pricebook
import com.drabelia.android.model.PricebookItem
import com.drabelia.android.network.rest.VworkServiceInstance
import java.io.InputStreamReader
import java.util.HashSet
import retrofit.client.Response

class StreamingPriceBookFetcher(context: Context, event: SyncEvents) : BaseFetcher(context, event) {

    override fun fetch(progressStart: Float, progressStep: Float) {
        val serverPricebooks = VworkServiceInstance.get().getPricebooks(prefs.accessToken)
        if (serverPricebooks != null) {
            refreshPricebooks(serverPricebooks)
        }
    }

    private fun refreshPricebooks(serverPricebooks: List<Pricebook>) {
        val pricebookDAO = Daos.get(Pricebook::class.java) as PricebookDao
        val pricebookItemDAO = Daos.get(PricebookItem::class.java) as PricebookItemDao

        val serverPricebookIds = HashSet<Long>()
        for (serverPricebookDelta in serverPricebooks) {
            val localPricebook = pricebookDAO.queryForId(serverPricebookDelta.id)

            // The id is recorded before the stream is requested, so a pricebook whose response is
            // null or cached is still kept by the final delete.
            serverPricebookIds.add(serverPricebookDelta.id)

            val response: Response?
            if (localPricebook != null) {
                // The stored updated_at is sent as an ISO 8601 date, asking the server for changes
                // since then.
                response = VworkServiceInstance.get().streamPricebook(serverPricebookDelta.id, ISO8601Serializer.iso8601Date(localPricebook.updated_at), prefs.accessToken)
            } else {
                response = VworkServiceInstance.get().streamPricebook(serverPricebookDelta.id, null, prefs.accessToken)
            }

            if (response == null) {
                continue
            }

            if (VworkServiceInstance.responseIsFromCache(response)) {
                // A cached body is closed without being read, so the stored pricebook and its
                // items stay as they are.
                response.body.`in`().close()
                continue
            }

            // Both use blocks close the stream and reader even if parsing throws partway through.
            response.body.`in`().use { stream ->
                JsonReader(InputStreamReader(stream)).use { reader ->
                    val fetchedItemIds = HashSet<Long>()
                    val parser = JsonParser()
                    val pricebook = Pricebook()
                    reader.beginObject()
                    while (reader.hasNext()) {
                        val fieldName = reader.nextName()
                        // Null fields are skipped before the when, so nextLong, nextString and
                        // nextBoolean never see a JSON null.
                        if (reader.peek() === JsonToken.NULL) {
                            reader.skipValue()
                            continue
                        }

                        when (fieldName) {
                            "id" -> pricebook.id = reader.nextLong()
                            "name" -> pricebook.name = reader.nextString()
                            "is_delta" -> pricebook.is_delta = reader.nextBoolean()
                            "items" -> {
                                reader.beginArray()
                                while (reader.hasNext()) {
                                    // Reads a single array element into a tree, so only one item
                                    // is held in memory at a time instead of the whole array.
                                    val item = parser.parse(reader)
                                    val priceBookItem = GsonInstance.getInstance().fromJson(item, PricebookItem::class.java)

                                    // Only live items go into fetchedItemIds. An item that carries
                                    // deleted_at is removed right away and is not protected from
                                    // the cleanup below.
                                    if (priceBookItem.deleted_at == null) {
                                        pricebookItemDAO.createOrUpdate(priceBookItem)
                                        fetchedItemIds.add(priceBookItem._id)
                                    }
                                    else {
                                        pricebookItemDAO.delete(priceBookItem)
                                    }
                                }
                                reader.endArray()
                            }
                            "description" -> pricebook.description = if (reader.peek() == JsonToken.NULL) null else reader.nextString()
                            "updated_at" -> pricebook.updated_at = ISO8601Serializer.parseDate(reader.nextString())
                            else -> reader.skipValue()
                        }
                    }
                    reader.endObject()

                    // Saved only after the whole object has been read, because its fields can
                    // arrive in any order, including after the items array.
                    pricebookDAO.createOrUpdate(pricebook)

                    // A full response replaces this pricebook's item set. For example, stored
                    // items 1, 2 and 3 with a full stream containing 1 and 3 leads to item 2 being
                    // deleted. After a delta response, items it does not mention are left alone.
                    if (!pricebook.is_delta) {
                        val pricebookItemIdDeletionBuilder = pricebookItemDAO.deleteBuilder()
                        val w = pricebookItemIdDeletionBuilder.where()
                        w.eq("pricebook_id", pricebook.id)
                        w.and()
                        w.notIn("_id", fetchedItemIds)
                        pricebookItemDAO.delete(pricebookItemIdDeletionBuilder.prepare())
                    }
                }
            }
        }

        // Runs once after all pricebooks are processed, and removes every stored pricebook whose
        // id was not in the server list.
        val pricebookToDelete = pricebookDAO.deleteBuilder()
        pricebookToDelete.where().notIn("id", serverPricebookIds)
        pricebookDAO.delete(pricebookToDelete.prepare())
    }

    companion object {
        private const val TAG = "StreamingPriceBookFetcher"
    }
}
