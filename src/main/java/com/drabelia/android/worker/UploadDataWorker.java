/*
 * Passes uploads from WorkManager to UploadDataService by enqueuing an intent for that service. It
 * reports success straight away, so the result only means the upload was queued, not that any data
 * was sent.
 */
package com.drabelia.android.worker;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drabelia.android.service.UploadDataService;

public class UploadDataWorker extends Worker {
    public UploadDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        triggerUpload();
        Result result = Result.success();
        return result;
    }

    private void triggerUpload() {
        Intent uploader = new Intent(getApplicationContext(), UploadDataService.class);
        UploadDataService.enqueueWork(getApplicationContext(), uploader);
    }
}
