/*
 * Sends one kind of pending data on demand: the actionType extra picks a sender, which is built
 * with a fresh SyncEvents and run once. IntentService handles queued intents one at a time on its
 * worker thread. Both onCreate and onStartCommand call Notifier.startBackgroundServices before the
 * work runs.
 */
package com.drabelia.android.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;

import com.drabelia.android.sync.BaseSender;
import com.drabelia.android.sync.EmailReportUpdateSender;
import com.drabelia.android.sync.JobCreateSender;
import com.drabelia.android.sync.MessagingSender;
import com.drabelia.android.sync.OrderedJobUpdateSender;
import com.drabelia.android.sync.PODSender;
import com.drabelia.android.sync.Sender;
import com.drabelia.android.sync.SyncEvents;
import com.drabelia.android.util.Notifier;

public class SingleSendService extends IntentService {

    public static final String SEND_POD = "com.drabelia.android.SingleSendService.PODSender";
    public static final String SEND_EMAIL_REPORT_UPDATE = "com.drabelia.android.SingleSendService.EmailReportUpdateSender";
    public static final String SEND_ORDERED_JOB_UPDATE = "com.drabelia.android.SingleSendService.OrderedJobUpdateSender";
    public static final String SEND_JOB_CREATED = "com.drabelia.android.SingleSendService.JobCreateSender";
    public static final String SEND_MESSAGING = "com.drabelia.android.SingleSendService.MessagingSender";

    private String mChannelId = "single_send_service";
    private int mNotificationId = 42374;
    private NotificationManager mNotificationManager;

    public SingleSendService() {
        super("SingleSendService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notifier.startBackgroundServices(this, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super must run so the intent is queued for onHandleIntent. START_NOT_STICKY means an
        // intent lost when the process dies is not redelivered.
        super.onStartCommand(intent, flags, startId);
        Notifier.startBackgroundServices(this, this);
        return START_NOT_STICKY;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent gets a new SyncEvents object.
        SyncEvents events = new SyncEvents();
        BaseSender sender;

        // Callers must set actionType. A value that matches none of the constants returns without
        // sending anything.
        switch (intent.getStringExtra("actionType")) {
            case SEND_POD:
                sender = new PODSender(this, events);
                break;
            case SEND_EMAIL_REPORT_UPDATE:
                sender = new EmailReportUpdateSender(this, events);
                break;
            case SEND_ORDERED_JOB_UPDATE:
                sender = new OrderedJobUpdateSender(this, events);
                break;
            case SEND_JOB_CREATED:
                sender = new JobCreateSender(this, events);
                break;
            case SEND_MESSAGING:
                sender = new MessagingSender(this, events);
                break;
            default:
                return;
        }
        // The sender must also implement Sender or the cast throws ClassCastException; like any
        // send failure it is only printed. IntentService stops itself once no intent is queued.
        try {
            ((Sender) sender).send(100F, 100F);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
