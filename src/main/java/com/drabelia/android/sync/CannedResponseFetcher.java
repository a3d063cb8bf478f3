/*
 * Mirrors the server's canned responses into the local table, streaming the JSON array through one
 * JsonReader. fetch calls callBatchTasks repeatedly; each call upserts up to 1000 records and adds
 * their id to a set shared by all calls. The call that exhausts the array then deletes stored rows
 * whose id is absent from that set. The result is a table matching the response.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CannedResponseDao;
import com.drabelia.android.model.CannedResponse;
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

public class CannedResponseFetcher extends BaseFetcher {

    public CannedResponseFetcher(Context context, SyncEvents callbacks) {
        super(context, callbacks);
    }

    @Override
    public void fetch(float startProgress, float totalProgress) throws Exception {
        // There is no permission check here, so the request goes out every time fetch runs.
        Response resp = VworkServiceInstance.get()
                .getCannedResponses(getPrefs().getAccessToken());

        if (resp == null)
            return;

        final CannedResponseDao cannedResponseDao = Daos.get(CannedResponse.class);
        final InputStream ins = resp.getBody().in();
        final JsonReader reader = new JsonReader(new InputStreamReader(ins));
        // Lives outside the callable so that the final delete sees the ids from every batch, not
        // just the last one.
        final HashSet<Long> ids = new HashSet<>();
        final JsonParser parser = new JsonParser();

        try {
            reader.beginArray();

            boolean isDone = false;
            // A one-element array, because the anonymous Callable cannot reassign a captured
            // local. The total keeps growing across calls, so the modulo test below fires at 1000,
            // 2000 and so on.
            final Integer[] cannedResponseCount = { 0 };

            while (!isDone) {
                // Loops until a call reports that the array is exhausted. For example, with 1500
                // records the first call stops at 1000 and returns false. The second call reads
                // 500, deletes stale rows and returns true.
                isDone = (boolean) cannedResponseDao.callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws IOException, SQLException {
                        boolean isBatchDone = false;

                        while(! isBatchDone && reader.hasNext()) {
                            final JsonElement elm = parser.parse(reader);

                            final CannedResponse cannedResponse = GsonInstance.getInstance().fromJson(elm, CannedResponse.class);

                            // Upsert by id: one lookup, then either a create or an update, so each
                            // record costs two database calls.
                            if( cannedResponseDao.queryForId(cannedResponse.id) == null ) {
                                cannedResponseDao.create(cannedResponse);
                            }else{
                                cannedResponseDao.update(cannedResponse);
                            }

                            ids.add(cannedResponse.id);

                            cannedResponseCount[0] = cannedResponseCount[0] + 1;

                            if( cannedResponseCount[0] % 1000 == 0 ) {
                                // end this batch transaction every 1000 records
                                isBatchDone = true;
                            }
                        }

 						/*
 						 * Delete entries that are no longer on the server
						 */
                        if (!isBatchDone) {
                            DeleteBuilder deleteBuilder = cannedResponseDao.deleteBuilder();
                            // Matches on the same id column used by queryForId above. This block
                            // also runs when the array was empty and ids holds nothing.
                            deleteBuilder.where().not().in("id", ids);
                            long rowsAffected = cannedResponseDao.delete(deleteBuilder.prepare());
                            VWLog.i(TAG, "Deleted %d canned responses", rowsAffected);
                        }

                        return !isBatchDone;
                    }
                });
            }
        } catch (RetrofitError ex) {
            // Only Retrofit errors are logged here. IO and SQL exceptions propagate unlogged, and
            // in every case the finally block closes both streams.
            VWLog.e(TAG, "fetch failed", ex);
            throw ex;
        } finally {
            reader.close();
            ins.close();
        }
    }
}
