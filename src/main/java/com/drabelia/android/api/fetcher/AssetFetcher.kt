/*
 * Mirrors the server's asset list into the local asset table, but only for users holding the
 * mobile_jobs_create permission. The response is streamed as a JSON array and read one element at
 * a time. Each asset is inserted or updated by _id in batches of up to 1000. Once the array is
 * fully read and at least one asset has arrived, stored assets whose _id was not received are
 * deleted.
 */
package com.drabelia.android.api.fetcher

import android.content.Context

import com.google.gson.JsonParser
import com.google.gson.stream.JsonReader
import com.drabelia.android.GsonInstance
import com.drabelia.android.api.interfaces.BaseFetcher
import com.drabelia.android.api.interfaces.SyncEvents
import com.drabelia.android.db.Daos
import com.drabelia.android.db.dao.AssetDao
import com.drabelia.android.model.Asset
import com.drabelia.android.network.rest.VworkServiceInstance
import com.drabelia.android.util.VWLog

import java.io.InputStreamReader

import retrofit.RetrofitError

class AssetFetcher(ctx: Context, event: SyncEvents) : BaseFetcher(ctx, event) {
    override fun fetch(progressStart: Float, progressStep: Float) {
        val prefs = prefs
        // Without this permission the method returns before any request is made, so stored assets
        // are left unchanged.
        if (!prefs.userPermissions.contains("mobile_jobs_create"))
            return

        // A null response ends the fetch with nothing read, written or deleted.
        val tr = VworkServiceInstance.get().getAssets(prefs.accessToken) ?: return
        val assetDao = Daos.get(Asset::class.java) as AssetDao

        val stream = tr.getBody().`in`()
        val reader = JsonReader(InputStreamReader(stream))
        val receivedIds = HashSet<Long>()
        val parser = JsonParser()
        // Counts records across all batches, so the modulo below ends a batch at 1000, 2000 and so
        // on rather than restarting in each batch.
        val created = IntArray(1)
        var noMoreData = false

        try {
            reader.beginArray()
            while (!noMoreData) {
                // The lambda returns shouldLoop. True means the array ran out, and the outer loop
                // stops. False starts a new batch. With exactly 1000 assets, the first batch stops
                // at the boundary, then a second, empty batch runs and reaches the deletion.
                noMoreData = assetDao.callBatchTasks {
                    var shouldLoop = true
                    while (shouldLoop && reader.hasNext()) {
                        val rawAsset = parser.parse(reader)
                        val asset = GsonInstance.getInstance().fromJson(rawAsset, Asset::class.java)

                        if (assetDao.queryForId(asset._id) == null)
                            assetDao.create(asset)
                        else
                            assetDao.update(asset)

                        receivedIds.add(asset._id)

                        // Give it a break after 1000 records
                        if ((++created[0]) % 1000 == 0) {
                            shouldLoop = false
                        }
                    }

                    if (!shouldLoop) {
                        // We are not going to finish this loop
                    } else if (!receivedIds.isEmpty()) {
                        //  All records received so can delete assets not in receivedIds
                        val deleteRows = assetDao.deleteBuilder()
                        deleteRows.where().notIn("_id", receivedIds)
                        val numDeleted = assetDao.delete(deleteRows.prepare())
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
            stream.close()
        }
    }
}
