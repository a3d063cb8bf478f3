/*
 * Downloads a job's PDF invoice or receipt into the public Downloads folder and reports each stage
 * through one notification. getIntent packs the job id, download type, destination file name and
 * display name into extras. onHandleIntent runs on the IntentService worker thread and reads them
 * back. It fetches the PDF with the stored access token, copies the response body to disk, and
 * then posts a notification whose tap opens the file in a PDF viewer.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.io.IOException;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FileDownloadService extends IntentService {

    public static final String KEY_JOB_ID = "jobId";
    public static final String KEY_DOWNLOAD_TYPE = "url";
    public static final String KEY_DEST_FILENAME = "filename";
    public static final String KEY_DISPLAY_NAME = "displayName";
    public static final long DOWNLOAD_TYPE_INVOICE = 1L;
    public static final long DOWNLOAD_TYPE_RECEIPT = 2L;
    public static final String TAG = "FileDownloadService";
    public static final int STARTED = 100;
    public static final int COMPLETE = 200;
    public static final int FAILED = 500;

    public FileDownloadService(String name) {
        super(name);
    }

    public FileDownloadService() {
        super("FileDownloadService");
    }

    /**
     * destFilename is resolved inside the public Downloads directory; displayName appears only in
     * notification texts and logs.
     */
    public static Intent getIntent(Context ctx, Long jobId, Long downloadType, String destFilename, String displayName) {
        Intent i = new Intent(ctx, FileDownloadService.class);
        i.putExtra(KEY_JOB_ID, jobId);
        i.putExtra(KEY_DOWNLOAD_TYPE, downloadType);
        i.putExtra(KEY_DEST_FILENAME, destFilename);
        i.putExtra(KEY_DISPLAY_NAME, displayName);
        return i;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();

        Long jobId = intent.getLongExtra(KEY_JOB_ID, 0);
        // A missing type reads as 0, which matches neither download constant, so no request is
        // made, r stays null and the failure notification is shown.
        Long downloadType = intent.getLongExtra(KEY_DOWNLOAD_TYPE, 0);
        String destFilename = intent.getStringExtra(KEY_DEST_FILENAME);
        String displayName = intent.getStringExtra(KEY_DISPLAY_NAME);
        // The id is the hash of the job and type, so every stage of one download, and any repeat
        // download of the same file, replaces the same notification; for job 42 and type 1 it is
        // the hash of "JOBID:42 DOWNLOADTYPE:1".
        int notificationId = String.format("JOBID:%d DOWNLOADTYPE:%d", jobId, downloadType).hashCode();

        String token = App.prefs().getAccessToken();
        Response r = null;
        // Without an access token the intent is dropped silently, with no request and no
        // notification.
        if (token != null) {
            Notifier.showNotification(ctx, getString(R.string.file_download_downloading, displayName), notificationId, true, null);
            RetrofitError error = null;
            try {
                if (downloadType.equals(DOWNLOAD_TYPE_INVOICE)) {
                    r = VworkServiceInstance.get().getPdfInvoice(jobId, token);
                } else if (downloadType.equals(DOWNLOAD_TYPE_RECEIPT)) {
                    r = VworkServiceInstance.get().getPdfReceipt(jobId, token);
                }

            } catch (RetrofitError e) {
                VWLog.e(TAG, getString(R.string.file_download_failed, displayName), e);

                error = e;
                e.printStackTrace();
            }

            // Covers both a thrown RetrofitError and a type that matched no endpoint.
            if (r == null || error != null) {
                VWLog.e(TAG, getString(R.string.file_download_failed, displayName));
                Notifier.showNotification(ctx, getString(R.string.file_download_failed, displayName), notificationId, false, null);
                return;
            }

            File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // mkdirs creates the public Downloads folder when it is absent and does nothing when
            // it already exists.
            downloadDir.mkdirs();
            downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File destFile = new File(downloadDir, destFilename);
            try {
                Notifier.showNotification(ctx, getString(R.string.file_download_saving, displayName), notificationId, true, null);
                HttpUtil.copyBodyToFile(r, destFile);


                Intent intentPdfReader = new Intent(Intent.ACTION_VIEW);

                // The file is exposed through the FileProvider authority, package name plus
                // ".provider", because other apps cannot be handed a raw file path; the read-grant
                // flag on the intent lets the chosen viewer open it.
                Uri resultUri = FileProvider.getUriForFile(ctx,
                        ctx.getPackageName() + ".provider", destFile);
                ctx.grantUriPermission(ctx.getPackageName() + ".provider", resultUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intentPdfReader.setDataAndType(resultUri, "application/pdf");
                intentPdfReader.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // NO_HISTORY keeps the viewer activity off the back stack once the user navigates
                // away from it.
                intentPdfReader.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                // A mutability flag is mandatory when targeting Android 12 or later, and nothing
                // needs to fill in this intent afterwards.
                PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intentPdfReader, PendingIntent.FLAG_IMMUTABLE);

                Notifier.showNotification(ctx, getString(R.string.file_download_complete, displayName), notificationId, false, contentIntent);
            } catch (IOException e) {
                // An IOException from the copy ends in a generic save-failed notification under
                // the same id.
                e.printStackTrace();
                VWLog.e(TAG, "Save failed", e);
                Notifier.showNotification(ctx, "Save failed.", notificationId, false, null);
            }
        }
    }
}
