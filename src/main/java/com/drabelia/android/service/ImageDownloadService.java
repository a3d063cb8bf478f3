/*
 * Downloads one attachment image at a requested size to a given file path and reports the outcome
 * by local broadcast. onHandleIntent reads the attachment id, size and path extras and fetches the
 * image with the stored access token. It copies the body to the path and broadcasts success with
 * the path. A request error, an unexpected status or an I/O error sends a failure broadcast
 * without extras.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ImageDownloadService extends IntentService {

    /**
     * The broadcasts go through LocalBroadcastManager, so only receivers registered in this
     * process see them.
     */
    public static final String DOWNLOAD_SUCCEEDED_BROADCAST = "com.drabelia.android.service.ImageDownloadService.download_success";
    public static final String DOWNLOAD_FAILED_BROADCAST = "com.drabelia.android.service.ImageDownloadService.download_failed";
    public static final String ATTACHMENT_ID_EXTRA = "attachment_id";
    public static final String SIZE_EXTRA = "size";
    public static final String PATH_EXTRA = "path";
    public static final String TAG = "vwork.ImageDownloadService";

    public ImageDownloadService(String name) {
        super(name);
    }

    public ImageDownloadService() {
        super("ImageDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        VWLog.i(TAG, "Starting image download...");

        PrefsHelper prefs = new PrefsHelper(this);

        // A missing attachment id reads as -1 and is sent to the server unchanged.
        Long attachmentId = intent.getLongExtra(ATTACHMENT_ID_EXTRA, -1);
        String size = intent.getStringExtra(SIZE_EXTRA);
        String path = intent.getStringExtra(PATH_EXTRA);

        Response r = null;
        try {
            r = VworkServiceInstance.get().getAttachment(attachmentId, size, prefs.getAccessToken());
        } catch (RetrofitError e) {
            VWLog.e(TAG, "onHandleIntent failed", e);

            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(DOWNLOAD_FAILED_BROADCAST));
            e.printStackTrace();
            return;
        }
        // Both 200 and 304 count as success; any other status sends the failure broadcast without
        // writing a file.
        if (r.getStatus() == 200 || r.getStatus() == 304) {

            InputStream in = null;
            FileOutputStream out = null;

            try {

                // The output is opened first, so an unwritable path fails before the body stream
                // is read; if the copy fails, a partly written file stays at the path.
                out = new FileOutputStream(path);
                in = r.getBody().in();

                IOUtils.copy(in, out);
                Intent localIntent = new Intent(DOWNLOAD_SUCCEEDED_BROADCAST);
                localIntent.putExtra(PATH_EXTRA, path);
                LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
            } catch (IOException e) {
                VWLog.e(TAG, "onHandleIntent failed", e);

                e.printStackTrace();
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(DOWNLOAD_FAILED_BROADCAST));
            } finally {
                // Errors on closing are only printed; the outcome broadcast has already gone out
                // by then.
                try {
                    if (out != null) {
                        out.close();
                    }
                    if(in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(DOWNLOAD_FAILED_BROADCAST));
        }
    }

}
