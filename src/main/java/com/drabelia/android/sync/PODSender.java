/*
 * Uploads pending proof-of-delivery changes and then removes stray image files from local storage.
 * send drains the update table in passes. An empty update becomes a delete request for the job's
 * POD; any other update is rendered to a PNG and posted with its signing time and signer. Each
 * handled update gets a sync activity entry and is deleted. cleanupPodImages keeps only jpg files
 * still referenced by a POD record or a pending update.
 */
package com.drabelia.android.sync;

import android.content.Context;
import android.os.Environment;

import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.ProofOfDelivery;
import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.model.builder.ProofOfDeliveryBuilder;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.PodFile;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;

import retrofit.RetrofitError;

public class PODSender extends BaseSender {

    public PODSender(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void send(float progressMin, float progressMax) throws SQLException {
        // Loops until a pass finds no updates, so rows added while sending are also sent. A 5XX
        // returns from send before the image cleanup runs.
        while (true) {
            List<ProofOfDeliveryUpdate> podUpdates = Daos.get(ProofOfDeliveryUpdate.class).queryForAll();
            VWLog.i(TAG, "PODs to update: " + podUpdates.size());
            for (ProofOfDeliveryUpdate pod : podUpdates) {
                try {
                    if (pod.empty()) {
                        VworkServiceInstance.get().deletePod(pod.job_id, getPrefs().getAccessToken());
                    } else {
                        PodFile image = new PodFile("image/png", ProofOfDeliveryBuilder.buildPODImage(pod), "pod.png");
                        VworkServiceInstance.get().postPod(
                                pod.job_id, image,
                                ISO8601Serializer.iso8601Date(new Date(pod.signed_at)),
                                pod.signed_by,
                                getPrefs().getAccessToken()
                        );
                    }
                } catch (RetrofitError error) {
                    VWLog.e(TAG, "PODSender send failed", error);
                    if (HttpUtil.is5XX(error)) {
                        return;
                    } else if (HttpUtil.is404or422(error)) {
                        //do nothing
                    } else {
                        throw error;
                    }
                }

                // Reached after a success or after a 404 or 422, so a rejected update is also
                // recorded and removed, and it is not retried.
                getSyncActivityDao().create(new SyncActivityEntry(
                        1,
                        true,
                        getContext().getString(R.string.sync_activity_sent_proof_of_delivery),
                        null, null
                ));

                // Removing each handled row is what lets a later pass come back empty and end the
                // loop.
                Daos.get(ProofOfDeliveryUpdate.class).delete(pod);
            }

            if (podUpdates.size() == 0) {
                break;
            }
        }

        cleanupPodImages();
    }

    /**
     * Collects the photo paths of all POD records and pending updates, then deletes every jpg file
     * directly inside the pod_storage pictures folder whose absolute path is not among them.
     * Subfolders are not searched.
     */
    private void cleanupPodImages() throws SQLException {
        // Get a list of all the existing POD records
        List<String> existingPodPaths = new ArrayList<String>();
        for (ProofOfDelivery pod : Daos.get(ProofOfDelivery.class).queryForAll()) {
            if (pod.getPhotoFilename() != null) {
                existingPodPaths.add(pod.getPhotoFilename());
            }
        }
        for (ProofOfDeliveryUpdate podUpdate : Daos.get(ProofOfDeliveryUpdate.class)) {
            if(podUpdate.photo_filename != null) {
                existingPodPaths.add(podUpdate.photo_filename);
            }
        }

        File podImageDirectory = getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES + "/pod_storage");
        Collection<File> existingImages = FileUtils.listFiles(podImageDirectory, new String[] {"jpg"}, false);
        long now = System.currentTimeMillis();
        for (File existingImage : existingImages) {
            // The match is an exact string comparison, so a file is kept only if its stored
            // filename is the same absolute path.
            if (existingPodPaths.contains(existingImage.getAbsolutePath())) {
                continue;
            }
            FileUtils.deleteQuietly(existingImage);
        }
    }
}
