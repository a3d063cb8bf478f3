/*
 * Uploads stored position beacons. Unsent ones are read oldest first in batches of 100 and posted
 * together in one Octane2 telemetry payload that carries the device id and access token, then
 * stamped as sent. After each batch it recounts unsent beacons, deletes sent ones older than 15
 * minutes, and repeats while any remain. A failure to read the batch, post it or mark it sent ends
 * the run through finishService, leaving that batch unsent for a later run.
 */
package com.drabelia.android.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.App;
import com.drabelia.android.Installation;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.BeaconDao;
import com.drabelia.android.model.Beacon;
import com.drabelia.android.model.Octane2;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.NetworkUtils;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Date;

import retrofit.RetrofitError;

public class UploadDataService extends JobIntentService {
    private static final String TAG = "vwork.UploadDataService";
    /**
     * JobIntentService needs this same ID on every enqueue for this class.
     */
    private static int JOB_ID = 2000;

    @Override
    public void onCreate() {
        super.onCreate();
        VWLog.i(TAG, "---------- Upload Service begin");
    }

    @Override
    public void onDestroy() {
        VWLog.i(TAG, "---------- Upload service done.");
        super.onDestroy();
    }

    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, UploadDataService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Boolean hasNetwork = new NetworkUtils(getApplicationContext()).isConnected();
        if (!hasNetwork) {
            VWLog.i(TAG, "No network. Unable to upload position data");
        }

        PrefsHelper prefs = new PrefsHelper(this);
        Octane2 octane = new Octane2();
        octane.header.device_id = Installation.id(getApplicationContext());
        octane.header.session = prefs.getAccessToken();

        // nSent accumulates across batches and is added to the stored locations-sent total.
        long nSent = 0;
        long nUnsent;

        BeaconDao beaconsDao = (BeaconDao) Daos.get(Beacon.class);
        try {
            // If counting fails, both counts become 0, the loop is skipped and 0 is added. For
            // example, 250 beacons that are all unsent run as batches of 100, 100 and 50; the
            // recount is then 0 and 250 is added to the total.
            nUnsent = beaconsDao.countOf();

        } catch (SQLException e) {
            e.printStackTrace();
            nSent = 0;
            nUnsent = 0;
        }

        while (nUnsent > 0) {
            // Get unsent beacons in batches of 100
            Collection<Beacon> beacons = null;
            try {
                // num beacons at a time
                QueryBuilder<Beacon, Long> queryBuilder = beaconsDao.queryBuilder();
                queryBuilder.limit((long) 100);
                queryBuilder.orderBy("effective_at", true);
                queryBuilder.where().isNull("sent");

                beacons = queryBuilder.query();

            } catch (SQLException e) {
                e.printStackTrace();
                VWLog.e(TAG, "Exception uploading positions:", e);
                finishService();
                return;
            }

            // Reached when the rows counted are all already marked sent.
            if (beacons.size() == 0) {
                VWLog.i(TAG, "No positions to send");
                finishService();
                return;
            }

            octane.beacons.clear();
            octane.beacons.addAll(beacons);

            // Find largest beacon date
            long maxEffectiveAt = 0;
            for (Beacon b : beacons) {
                if (b.effective_at.getTime() > maxEffectiveAt) {
                    maxEffectiveAt = b.effective_at.getTime();
                }
            }

            try {
                // The endpoint is rebuilt from preferences before each batch.
                VworkServiceInstance.setTelemetryEndpoint(HttpUtil.buildEndpoint(prefs));
                VworkServiceInstance.getTelemetryService().postTelemetry(octane);
                nSent += beacons.size();
                prefs.setLastLocationSentTime(System.currentTimeMillis());
            } catch (RetrofitError err) {
                VWLog.e(TAG, "Unable to send position data: ", err);
                err.printStackTrace();
                prefs.setLocationsSent(prefs.getLocationsSent() + nSent);
                finishService();
                return;
            }

            // Set as sent in db
            try {
                // One timestamp is used for the whole batch, and each row is updated separately.
                Date sentDate = new Date();
                for (Beacon b : beacons) {
                    b.sent = sentDate;
                    beaconsDao.update(b);
                }
                // Subscribers receive the collection of beacons just marked sent.
                App.bus().post(beacons);
                VWLog.i(TAG, "Remaining beacons: " + Daos.get(Beacon.class).countOf());
            } catch (SQLException e) {
                e.printStackTrace();
                VWLog.e(TAG, "Caught exception updating beacons: ", e);
                finishService();
                return;
            }

            // Trim sent positions older than 15m
            try {
                QueryBuilder<Beacon, Long> unsentQb = beaconsDao.queryBuilder();
                unsentQb.orderBy("effective_at", true);
                unsentQb.where().isNull("sent");
                // Recounted before trimming; this count decides whether the loop runs again.
                nUnsent = unsentQb.countOf();

                // The cutoff is now minus 900,000 ms. Only beacons that are both sent and older
                // than the cutoff are deleted, so unsent beacons are kept regardless of age.
                Date effective_before = new Date(System.currentTimeMillis() - 15 * 60 * 1000);

                DeleteBuilder<Beacon, Long> deleteBuilder = beaconsDao.deleteBuilder();
                Where<Beacon, Long> where = deleteBuilder.where();
                where.and(where.isNotNull("sent"), where.lt("effective_at", effective_before));
                deleteBuilder.delete();
            } catch (SQLException e) {
                // A failed recount or trim is only printed, and the loop continues with the
                // previous nUnsent.
                e.printStackTrace();
            }
        }

        // Reached when the loop ends normally; the other early returns skip adding this run's
        // count.
        prefs.setLocationsSent(prefs.getLocationsSent() + nSent);
        finishService();
    }

    /**
     * Every exit from onHandleWork goes through here, logging completion and calling stopSelf.
     */
    private void finishService() {
        VWLog.i(TAG, "**** Upload task complete.");
        stopSelf();
    }

}
