/*
 * Downloads thumbnails for image-type custom fields that have an attachment but no thumbnail file
 * on disk yet, then passes the id_attachment keys of the current fields to the file manager's
 * deleteUnwantedFields. Each download is queued asynchronously with a callback that writes the
 * response body to the target file. A wakelock is acquired before each request is queued, and the
 * callback releases it on success or failure. fetch returns once the requests are queued, not when
 * the downloads finish.
 */
package com.drabelia.android.sync;

import android.content.Context;

import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.util.Wakelocks;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ThumbnailFetcher extends BaseFetcher {
    /**
     * Holds the target file and the shared Wakelocks, so each asynchronous response can be written
     * to its file and its wakelock released.
     */
    private static class SaveCustomFieldThumbnailsCallback implements Callback<Response> {
        public static final String TAG = "SaveCustomFieldThumbnailsCallback";
        private final File thumbFile;
        private final CustomField cf;
        private final Wakelocks wakelocks;

        public SaveCustomFieldThumbnailsCallback(File thumbFile, CustomField cf, Wakelocks wakelocks) {
            this.thumbFile = thumbFile;
            this.cf = cf;
            this.wakelocks = wakelocks;
        }
        @Override
        public void success(Response response, Response response2) {
            try {
                VWLog.i(TAG, "Saving " + response.getBody().mimeType());
                HttpUtil.copyBodyToFile(response, thumbFile);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                wakelocks.release(TAG);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            // Releases under the same tag as success does, so each acquire in fetch is matched by
            // one release, whichever way the request ends.
            VWLog.e(TAG, "Error saving attachment: ");
            retrofitError.printStackTrace();
            wakelocks.release(TAG);
        }
    }

    public ThumbnailFetcher(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void fetch(float startProgress, float endProgress) throws SQLException {
        List<CustomField> customFields = Daos.get(CustomField.class).queryForAll();
        CustomFieldFileManager fileManager = new CustomFieldFileManager();
        Wakelocks wakelocks = new Wakelocks(getContext());
        Set<String> fileNames = new HashSet<String>(); // stores a unique list of file names for deleting old images.

        for (CustomField cf : customFields) {
            if (!"image".equals(cf.type)) {
                continue;
            }

            // populate fileNames used for deleting unwanted fields
            if (cf.attachment_id != null) {
                // Keys look like 12_345 for field 12 with attachment 345; they are added before
                // the zero check, so a field with attachment_id 0 still contributes 12_0.
                fileNames.add(String.format("%d_%d", cf.id, cf.attachment_id));
            }

            if (cf.attachment_id == null || cf.attachment_id == 0) {
                continue;
            }

            // Determine the filename to save.
            File file = fileManager.getFileForWriting(cf, "thumb");

            if (file == null) {
                VWLog.e(TAG, String.format("No file available for thumbnail %d_%d", cf.id, cf.attachment_id));
                continue;
            }

            // An existing file means the thumbnail is already on disk, so no request is made and
            // no wakelock is taken for it.
            if (file != null && file.exists()) {
                VWLog.i(TAG, String.format("   Skipping thumbnail for %d_%d. File exists: %b", cf.id, cf.attachment_id, file.exists()));
                continue;
            }

            VWLog.i(TAG, String.format("Downloading thumbnail for %d_%d", cf.id, cf.attachment_id));

            // Acquired before the request is queued, so the device stays awake until the callback
            // releases it.
            wakelocks.acquire(TAG);
            SaveCustomFieldThumbnailsCallback cb = new SaveCustomFieldThumbnailsCallback(file, cf, wakelocks);

            VworkServiceInstance.get().getAttachment(
                    cf.attachment_id,
                    "thumbnail",
                    getPrefs().getAccessToken(),
                    cb
            );
        }

        // Runs right after the requests are queued, before the downloads complete; it depends only
        // on the key set, not on whether the downloads succeed.
        fileManager.deleteUnwantedFields(fileNames);
    }
}
