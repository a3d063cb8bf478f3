/*
 * Runs one upload sender in the background through WorkManager. startSingleSendWorker enqueues a
 * one-time request whose input data carries an action key. doWork maps that key to one of five
 * sender classes and calls its send method once. An unknown key, or any exception thrown while
 * sending, ends the work as failed; otherwise it reports success.
 */
package com.drabelia.android.worker;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.drabelia.android.api.interfaces.BaseSender;
import com.drabelia.android.api.sender.EmailReportUpdateSender;
import com.drabelia.android.api.sender.JobCreateSender;
import com.drabelia.android.api.sender.MessagingSender;
import com.drabelia.android.api.sender.OrderedJobUpdateSender;
import com.drabelia.android.api.sender.PODSender;
import com.drabelia.android.api.interfaces.Sender;
import com.drabelia.android.api.interfaces.SyncEvents;

public class SingleSendWorker extends Worker {

    /**
     * These are the only keys doWork accepts; a key must match one of them exactly or the work
     * fails.
     */
    public static final String SEND_ORDERED_JOB_UPDATE = "com.drabelia.android.SingleSendService.OrderedJobUpdateSender";
    public static final String SEND_POD = "com.drabelia.android.SingleSendService.PODSender";
    public static final String SEND_EMAIL_REPORT_UPDATE = "com.drabelia.android.SingleSendService.EmailReportUpdateSender";
    public static final String SEND_JOB_CREATED = "com.drabelia.android.SingleSendService.JobCreateSender";
    public static final String SEND_MESSAGING = "com.drabelia.android.SingleSendService.MessagingSender";
    public static final String ACTION_TYPE = "actionType";

    public SingleSendWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    @Override
    public Result doWork() {
        // If the input has no ACTION_TYPE this is null, and a switch on a null String throws
        // NullPointerException before the default case is reached.
        String actionType = getInputData().getString(ACTION_TYPE);

        BaseSender sender = null;
        // Each run gets its own SyncEvents instance, passed to whichever sender is built.
        SyncEvents events = new SyncEvents();

        switch (actionType) {
            case SEND_ORDERED_JOB_UPDATE:
                sender = new OrderedJobUpdateSender(getApplicationContext(), events);
                break;
            case SEND_POD:
                sender = new PODSender(getApplicationContext(), events);
                break;
            case SEND_EMAIL_REPORT_UPDATE:
                sender = new EmailReportUpdateSender(getApplicationContext(), events);
                break;
            case SEND_JOB_CREATED:
                sender = new JobCreateSender(getApplicationContext(), events);
                break;
            case SEND_MESSAGING:
                sender = new MessagingSender(getApplicationContext(), events);
                break;
            default:
                return Result.failure();
        }

        // The cast requires every sender built above to also implement Sender. A failure result is
        // final for this request and is not retried by WorkManager.
        try {
            ((Sender) sender).send(100f, 100f);
        } catch (Exception e) {
            e.printStackTrace();
            return Result.failure();
        }

        return Result.success();
    }

    /**
     * The context is used only to reach WorkManager. No constraints are set, so the request runs
     * as soon as WorkManager schedules it.
     */
    public static void startSingleSendWorker(Context activity, String actionType) {
        Data inputData = new Data.Builder()
                .putString(ACTION_TYPE, actionType).build();

        OneTimeWorkRequest singleSendWorker =
                new OneTimeWorkRequest.Builder(SingleSendWorker.class)
                        .setInputData(inputData).build();
        
        WorkManager.getInstance(activity).enqueue(singleSendWorker);
    }
}
