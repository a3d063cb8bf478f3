/*
 * Streams the server's canned responses as a JSON array and upserts each one by id into the local
 * table, in batches of up to 1000. After the last element is read, every stored canned response
 * whose id was not received is deleted, so the table matches the server list. The reader and
 * stream are closed in every case, and a RetrofitError is logged and rethrown to the caller.
 */
package com.drabelia.android.api.fetcher

import android.content.Context

import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.drabelia.android.GsonInstance
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.CannedResponseDao
import com.drabelia.android.model.CannedResponse
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog

import java.io.InputStreamReader

import retrofit.RetrofitError

class CannedResponseFetcher(ctx: Context, event: SyncEvents) : BaseFetcher(ctx, event) {

    override fun fetch(progressStart: Float, progressStep: Float) {
        val prefs = prefs

        // When there is no response, nothing is read, written or deleted.
        val tr = VworkServiceInstance.get().getCannedResponses(prefs.accessToken) ?: return
        val crDao = Daos.get(CannedResponse::class.java) as CannedResponseDao

        val `in` = tr.getBody().`in`()
        val reader = JsonReader(InputStreamReader(`in`))
        val receivedIds = HashSet<Long>()
        val parser = JsonParser()
        val created = IntArray(1)
        var noMoreData = false

        try {
            reader.beginArray()
            while (!noMoreData) {
                // Each call handles one batch, and the lambda's result says whether the array ran
                // out. For 2500 responses three batches run, of 1000, 1000 and 500, and only the
                // third reaches the deletion branch.
                noMoreData = crDao.callBatchTasks {
                    var shouldLoop = true
                    while (shouldLoop && reader.hasNext()) {
                        val rawResponse = parser.parse(reader)
                        val response = GsonInstance.getInstance().fromJson(rawResponse, CannedResponse::class.java)

                        if (crDao.queryForId(response.id) == null) {
                            crDao.create(response)
                        } else {
                            crDao.update(response)
                        }

                        receivedIds.add(response.id)

                        // Give it a break after 1000 records
                        if ((++created[0]) % 1000 == 0) {
                            shouldLoop = false
                        }
                    }

                    // Deletion waits until the whole array has been read. Mid-stream, receivedIds
                    // is incomplete, and deleting then would remove rows that are still to come.
                    if (!shouldLoop) {
                        // We are not going to finish this loop
                    } else {
                        //  All records received so can delete canned response not in receivedIds
                        val deleteRows = crDao.deleteBuilder()
                        deleteRows.where().notIn("id", receivedIds)
                        val numDeleted = crDao.delete(deleteRows.prepare())
                        VWLog.i(TAG, "Deleted $numDeleted canned responses")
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
