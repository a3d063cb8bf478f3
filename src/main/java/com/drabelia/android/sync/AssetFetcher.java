/*
 * Mirrors the server's asset list into the local asset table by streaming the JSON array, so the
 * whole body is never parsed at once. fetch reads the array through one JsonReader across repeated
 * callBatchTasks calls of at most 1000 records each. Each call inserts or updates every asset and
 * records its _id in a set that the batches share. The batch that finds the array exhausted
 * deletes local rows whose _id was not seen. Nothing runs unless the user holds the
 * mobile_jobs_create permission.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.AssetDao;
import com.drabelia.android.model.Asset;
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

public class AssetFetcher extends BaseFetcher {

    public AssetFetcher(Context context, SyncEvents callbacks) {
        super(context, callbacks);
    }

    @Override
    public void fetch(float startProgress, float totalProgress) throws Exception {
        // Without this permission the method returns before any request is made, so stored assets
        // stay untouched.
        if (! getPrefs().getUserPermissions().contains("mobile_jobs_create"))
            return;

        Response resp = VworkServiceInstance.get()
                .getAssets(getPrefs().getAccessToken());

        if (resp == null)
            return;

        final AssetDao assetDao = Daos.get(Asset.class);
        final InputStream ins = resp.getBody().in();
        final JsonReader reader = new JsonReader(new InputStreamReader(ins));
        // Declared outside the callable so that ids from earlier batches are still present when
        // the last batch runs the delete.
        final HashSet<Long> ids = new HashSet<>();
        final JsonParser parser = new JsonParser();

        try {
            reader.beginArray();

            boolean isDone = false;
            // A one-element array lets the anonymous Callable update the count. The running total
            // carries over between batches and is never reset.
            final Integer[] assetCount = { 0 };

            while(! isDone) {
                // Each call returns true only once the reader has no elements left. For 2500
                // assets the first two calls stop at 1000 and 2000; the third reads 500, runs the
                // delete and returns true. For exactly 1000 assets, a second call reads nothing
                // and only deletes.
                isDone = (boolean) assetDao.callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws IOException, SQLException {
                        boolean isBatchDone = false;

                        while(! isBatchDone && reader.hasNext()) {
                            final JsonElement elm = parser.parse(reader);

                            final Asset asset = GsonInstance.getInstance().fromJson(elm, Asset.class);

                            if( assetDao.queryForId(asset._id) == null) {
                                assetDao.create(asset);
                            }else{
                                assetDao.update(asset);
                            }

                            ids.add(asset._id);

                            assetCount[0] = assetCount[0] + 1;

                            if( assetCount[0] % 1000 == 0 ) {
                                // end this batch transaction every 1000 records
                                isBatchDone = true;
                            }
                        }

                        // Skipped when the response held no assets, so an empty array leaves every
                        // stored row in place.
                        if (! isBatchDone && ids.size() > 0) {
                            DeleteBuilder deleteBuilder = assetDao.deleteBuilder();
                            deleteBuilder.where().not().in("_id", ids);
                            long rowsAffected = assetDao.delete(deleteBuilder.prepare());
                            VWLog.i(TAG, "Deleted %d canned responses", rowsAffected);
                        }

                        return ! isBatchDone;
                    }
                });
            }
        } catch (RetrofitError ex) {
            VWLog.e(TAG, "fetch failed", ex);
            throw ex;
        } finally {
            // Runs in finally, so the stream is released whether parsing, the database or the
            // request fails.
            reader.close();
            ins.close();
        }
    }
}
