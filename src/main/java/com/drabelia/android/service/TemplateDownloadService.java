/*
 * Downloads a zip archive from the URL given in an intent, saves it to the template directory,
 * extracts it there and deletes the archive. IntentService runs onHandleIntent on a worker thread,
 * one intent at a time. Each stage replaces a single progress notification for that URL, and
 * different failures end it with different messages. unzipFile walks the archive entries, and
 * unzipEntry rejects any file entry whose path would resolve outside the output directory.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.drabelia.android.App;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.VWLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class TemplateDownloadService extends IntentService {

    public static final String TAG = "DownloadService";
    public static final int STARTED = 100;
    public static final int COMPLETE = 200;
    public static final int FAILED = 500;

    public TemplateDownloadService(String name) {
        super(name);

    }

    /**
     * Android creates services through the no-argument constructor; IntentService uses the name
     * for its worker thread.
     */
    public TemplateDownloadService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String urlPath = intent.getStringExtra("url");

        Uri uri = Uri.parse(urlPath);
        final String fileName = uri.getLastPathSegment();
        // The id comes from the URL, so every status update for one download replaces the same
        // notification.
        int notificationId = uri.hashCode();

        Notifier.showNotification(getApplicationContext(), "Downloading...", notificationId, true, null);

        final Bundle resultData = new Bundle();
        resultData.putString("filename", fileName);

        Request req = new Request.Builder().get().url(urlPath).build();
        Call call = VworkServiceInstance.getPermissiveOkHttpClient().newCall(req);

        Response res = null;
        try {
            res = call.execute();
            // A non-success HTTP status counts as a failed download: the body is closed and res is
            // set to null, which leads to the failure branch.
            if (!res.isSuccessful()) {
                IOUtils.closeQuietly(res.body());
                res = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (res != null) {

            File templateDir = App.getTemplateDirectory();

            // The archive is saved under the URL's last path segment, inside the same directory it
            // is later extracted into.
            File downloadFile = new File(templateDir, fileName);

            try {

                Notifier.showNotification(getApplicationContext(), "Saving...", notificationId, true, null);
                FileOutputStream outputStream = null;
                try {
                    InputStream inputStream = res.body().byteStream();
                    outputStream = new FileOutputStream(downloadFile);

                    IOUtils.copy(inputStream, outputStream);
                } finally {
                    IOUtils.closeQuietly(outputStream);
                    IOUtils.closeQuietly(res.body());
                }

                Notifier.showNotification(getApplicationContext(), "Extracting...", notificationId, true, null);
                // Extraction stops at the first failing entry, leaving files already written in
                // place and the archive not deleted.
                unzipFile(downloadFile, templateDir);

                FileUtils.deleteQuietly(downloadFile);

                Notifier.showNotification(getApplicationContext(), "Template installed.", notificationId, false, null);

            } catch (ZipException zipEx) {

                // ZipException is a subclass of IOException, so it must be caught first to get its
                // own message.
                Notifier.showNotification(getApplicationContext(), "Extract failed.", notificationId, false, null);

            } catch (IOException e) {
                e.printStackTrace();

                // Reached for IO errors from both saving and extracting.
                Notifier.showNotification(getApplicationContext(), "Save failed.", notificationId, false, null);

            } catch (SecurityException securityException) {
                securityException.printStackTrace();

                // Raised by unzipEntry when an entry's path leads outside the template directory.
                Notifier.showNotification(getApplicationContext(), "Malformed file.", notificationId, false, null);

            }

        } else {

            Notifier.showNotification(getApplicationContext(), "Download failed.", notificationId, false, null);

        }

    }


    private boolean unzipFile(File source, File destination) throws IOException {

        ZipFile zipFile = new ZipFile(source);
        try {
            // Entries are extracted in archive order, and the finally block closes the zip file
            // even if an entry throws.
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            while (e.hasMoreElements()) {

                ZipEntry entry = e.nextElement();
                unzipEntry(zipFile, entry, destination);

            }
        } finally {
            zipFile.close();
        }

        return true;

    }


    private void unzipEntry(ZipFile zipFile, ZipEntry entry, File outputDir) throws IOException {

        if (entry.isDirectory()) {

            createDir(new File(outputDir, entry.getName()));
            return;

        }

        File outputFile = new File(outputDir, entry.getName());

        // reject entries that would be written outside the output directory
        if (!outputFile.getCanonicalPath().startsWith(outputDir.getCanonicalPath() + File.separator)) {
            // The separator is added before the prefix check, so a sibling directory whose name
            // starts with the output directory's name does not pass.
            throw new SecurityException("Zip Path Traversal vulnerability detected: " + entry.getName());
        }

        // A file entry can come before its folder's entry, or the archive may have none, so
        // missing parent folders are created here.
        if (!outputFile.getParentFile().exists()) {

            createDir(outputFile.getParentFile());

        }

        VWLog.v(TAG, "Extracting: " + entry);
        BufferedInputStream inputStream = new BufferedInputStream(zipFile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {

            IOUtils.copy(inputStream, outputStream);

        } finally {

            outputStream.close();
            inputStream.close();

        }

    }


    private void createDir(File dir) {

        // mkdirs returns false for a folder that already exists, so the check avoids treating that
        // case as a failure.
        if (!dir.exists()) {

            VWLog.v(TAG, "Creating dir " + dir.getName());

            if (!dir.mkdirs()) {

                throw new RuntimeException("Can not create dir " + dir);

            }

        }

    }


}
