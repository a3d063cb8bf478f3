/*
 * Keeps local pricebooks and their items in step with the server, reading each pricebook as a JSON
 * stream so large item lists are not loaded whole. fetch gets the pricebook list.
 * refreshPricebooks then requests every pricebook, passing the stored updated_at when one exists,
 * and parses each response token by token. Items are upserted or deleted as they arrive, and the
 * pricebook row is saved. Finally, pricebooks no longer listed are deleted.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.PricebookDao;
import com.drabelia.android.db.dao.PricebookItemDao;
import com.drabelia.android.model.Pricebook;
import com.drabelia.android.model.PricebookItem;
import com.drabelia.android.network.rest.VworkServiceInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;

import retrofit.client.Response;

public class StreamingPriceBookFetcher extends BaseFetcher {
    public StreamingPriceBookFetcher(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void fetch(float progressMin, float progressMax) throws SQLException, JSONException, IOException {
        List<Pricebook> pricebooks = VworkServiceInstance.get().getPricebooks(getPrefs().getAccessToken());

        // A null list skips the refresh, so no local pricebook or item is deleted.
        if(pricebooks != null) {
            refreshPricebooks(pricebooks);
        }
    }

    private void refreshPricebooks(List<Pricebook> list) throws SQLException, JSONException, IOException {
        PricebookDao pricebookDao = (PricebookDao) Daos.get(Pricebook.class);
        PricebookItemDao pricebookItemDao = (PricebookItemDao) Daos.get(PricebookItem.class);

        // Delete any pricebooks that have been removed.
        HashSet<Long> existingPriceBookIds = new HashSet<Long>();

        for (Pricebook pbMeta : list) {
            Pricebook oldData = pricebookDao.queryForId(pbMeta.id);

            // Added before the request, so a pricebook that is skipped or unchanged below is still
            // kept by the final delete.
            existingPriceBookIds.add(pbMeta.id);
            InputStream body = null;
            JsonReader jsonReader = null;
            try {
                Response resp;
                // A stored pricebook passes its updated_at as an ISO 8601 string; a pricebook not
                // yet stored passes null.
                if (oldData != null) {
                    resp = VworkServiceInstance.get().streamPricebook(pbMeta.id, ISO8601Serializer.iso8601Date(oldData.updated_at), getPrefs().getAccessToken());
                } else {
                    resp = VworkServiceInstance.get().streamPricebook(pbMeta.id, null, getPrefs().getAccessToken());
                }
                if (resp == null) {
                    continue;
                }
                // Its body is closed here because the finally block only closes the stream opened
                // below.
                if (VworkServiceInstance.responseIsFromCache(resp)) {
                    resp.getBody().in().close();
                    continue;
                }
                body = resp.getBody().in();
                jsonReader = new JsonReader(new InputStreamReader(body));

                HashSet<Long> newItemIds = new HashSet<Long>();
                JsonParser parser = new JsonParser();

                Pricebook pricebook = new Pricebook();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String key = jsonReader.nextName();
                    // A null value is skipped, whatever its field.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                        continue;
                    }
                    if (key.equals("id")) {
                        pricebook.id = jsonReader.nextLong();
                    } else if (key.equals("is_delta")) {
                        pricebook.is_delta = jsonReader.nextBoolean();
                    } else if (key.equals("updated_at")) {
                        pricebook.updated_at = ISO8601Serializer.parseDate(jsonReader.nextString());
                    } else if (key.equals("description")) {
                        if (jsonReader.peek() != JsonToken.NULL) {
                            pricebook.description = jsonReader.nextString();
                        } else {
                            pricebook.description = null;
                        }
                    } else if (key.equals("name")) {
                        pricebook.name = jsonReader.nextString();
                    } else if (key.equals("items")) {
                        jsonReader.beginArray();
                        while (jsonReader.hasNext()) {
                            // would a streaming deserializer be useful here? (it would take some thought)
                            JsonElement elm = parser.parse(jsonReader);
                            // Each array element is parsed to a tree and mapped to one
                            // PricebookItem at a time. An item with deleted_at set is deleted; any
                            // other item is upserted and its _id remembered.
                            PricebookItem newItem = GsonInstance.getInstance().fromJson(elm, PricebookItem.class);
                            if (newItem.deleted_at != null) {
                                pricebookItemDao.delete(newItem);
                            } else {
                                pricebookItemDao.createOrUpdate(newItem);
                                newItemIds.add(newItem._id);
                            }
                        }
                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // Saved only after the whole object is read, so a parse failure throws before the
                // pricebook row changes, although items already written stay written.
                pricebookDao.createOrUpdate(pricebook);
                // A full, non-delta response deletes this pricebook's items whose _id was not in
                // the stream. For example, with stored items 1, 2 and 3 and a response listing 1
                // and 3, item 2 is removed.
                if (!pricebook.is_delta) {
                    // Delete items in database but not present on server
                    DeleteBuilder<PricebookItem, Long> dstmt = pricebookItemDao.deleteBuilder();
                    dstmt.where().eq("pricebook_id", pricebook.id).and().notIn("_id", newItemIds);
                    pricebookItemDao.delete(dstmt.prepare());
                }
            }
            finally {
                // Closing in finally covers every path after the body was opened, including parse
                // errors.
                if (jsonReader != null) {
                    jsonReader.close();
                }
                if (body != null) {
                    body.close();
                }
            }
        }
        // Pricebooks missing from the server list are removed; this statement does not touch their
        // items.
        DeleteBuilder<Pricebook, Long> dstmt = pricebookDao.deleteBuilder();
        dstmt.where().notIn("id", existingPriceBookIds);
        pricebookDao.delete(dstmt.prepare());
    }
}
