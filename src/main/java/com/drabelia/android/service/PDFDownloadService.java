/*
 * Downloads a PDF attachment to a path given by the caller and reports the result by local
 * broadcast. onHandleIntent first asks the REST service for the attachment's original size. It
 * then takes the URL of that response, fetches it again with the shared OkHttp client and streams
 * the bytes to the path. Success broadcasts the absolute path, while a request error, an
 * unexpected status or any I/O error broadcasts failure without extras.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.squareup.okhttp.Request;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PDFDownloadService extends IntentService {
    private static final String TAG = "PDFDownloadService";
    public static final String PROCESS_SUCCEEDED_BROADCAST = "com.drabelia.android.service.PDFDownloadService.success";
    public static final String PROCESS_FAILED_BROADCAST = "com.drabelia.android.service.PDFDownloadService.failure";
    public static final String ATTACHMENT_ID_EXTRA = "url";
    public static final String PATH_EXTRA =  "";
    public static final String MIME_TYPE = "application/pdf";
    /**
     * Created lazily on the first intent and kept for the life of the service instance; only
     * moveImageToLocalStorage reads it.
     */
    private CustomFieldFileManager fileManager;

    public PDFDownloadService() {
        super("PDFDownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (fileManager == null) {
            fileManager = new CustomFieldFileManager();
        }

        // A missing attachment id reads as -1 and is passed on to the server unchanged.
        Long attachmentId = intent.getLongExtra(ATTACHMENT_ID_EXTRA, -1);
        String path = intent.getStringExtra(PATH_EXTRA);
        PrefsHelper prefs = new PrefsHelper(this);

        Response r;
        try {
            r = VworkServiceInstance.get().getAttachment(attachmentId, "original", prefs.getAccessToken());
        } catch (RetrofitError e) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PROCESS_FAILED_BROADCAST));
            e.printStackTrace();
            return;
        }
        // Any status other than 200 or 304 from the first request ends the run with a failure
        // broadcast before any file is created.
        if (r.getStatus() != 200 && r.getStatus() != 304) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PROCESS_FAILED_BROADCAST));
            return;
        }

        /*
        First a request is made to get the url to download, followed by an OkHttp request
        that streams the file to disk.
         */
        String fileLocation = null;
        String attachmentUrl = r.getUrl();
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            Request request = new Request.Builder()
                .url(attachmentUrl)
                .addHeader("Content-Type", MIME_TYPE)
                .build();
            com.squareup.okhttp.Response response = VworkServiceInstance.getOkHttpClient().newCall(request).execute();

            // The body stream is taken before the status check, so the finally block closes it
            // even when a non-success code throws.
            inputStream = response.body().byteStream();
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected response code " + response.code());
            }

            File fileToSave = new File(path);
            outputStream = new FileOutputStream(fileToSave);
            int read;
            // Copies at most 1024 bytes per read until read returns -1 at end of stream; a
            // 2500-byte body needs at least three reads.
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            outputStream.flush();
            outputStream.close();
            inputStream.close();
            // fileLocation is set only after both streams closed without error, so null marks
            // every failure path.
            fileLocation = fileToSave.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            fileLocation = null;
        } finally {
            // closeQuietly covers the paths where an exception skipped the explicit closes, and it
            // swallows any error from closing a stream that is already closed.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }

        if (fileLocation != null) {
            sendSuccessBroadcast(fileLocation);
        } else {
            sendFailureBroadcast();
        }
    }

    /**
     * Copies the file at path into internal photo storage under a fresh unique PDF name, deletes
     * the source and returns the new absolute path; if the copy fails, it sends the failure
     * broadcast and returns null, leaving the source in place.
     */
    private String moveImageToLocalStorage(String path) {
        File captureLocationExternal = new File(fileManager.getInternalPhotoStorageLocation(), CustomFieldFileManager.getUniquePDFName());
        String pdfFileLocation = captureLocationExternal.getAbsolutePath();
        VWLog.i(TAG, "****************************** COPYING NEW FILE TO %s", pdfFileLocation);
        try {
            FileUtils.copyFile(new File(path), captureLocationExternal);
            FileUtils.deleteQuietly(new File(path));
            return pdfFileLocation;
        } catch (IOException e) {
            e.printStackTrace();
        }
        sendFailureBroadcast();
        return null;
    }

    public void sendSuccessBroadcast(String fileLocation) {
        Intent localIntent = new Intent(PROCESS_SUCCEEDED_BROADCAST);
        // The path travels under PATH_EXTRA, the same key that onHandleIntent reads the
        // destination from.
        localIntent.putExtra(PATH_EXTRA, fileLocation);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    public void sendFailureBroadcast() {
        Intent localIntent = new Intent(PROCESS_FAILED_BROADCAST);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

}
