package com.drabelia.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.drabelia.android.R;
import com.drabelia.android.model.JobNotification;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.service.NotificationState;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.messaging.MessagingActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * All of the app's status bar notifications and their channels. Job and message notifications
 * take their content from NotificationState, which also learns through delete intents when the
 * user dismisses them.
 */
public class Notifier {
    private static final String TAG = "Notifier";

    public static final String CHANNEL_JOBS = "jobs";
    public static final String CHANNEL_MESSAGES = "messages";
    public static final String CHANNEL_SHIFT = "shift";
    public static final String CHANNEL_REMINDERS = "reminders";
    public static final String CHANNEL_GENERAL = "general";
    public static final String CHANNEL_BACKGROUND = "background";

    /**
     * New jobs assigned; cancelled by MainActivity at start.
     */
    public static final int ID_NEW_JOBS = 100;
    public static final int ID_MESSAGES = 200;
    /**
     * Jobs updated, removed or declined; cancelled by MainActivity at start.
     */
    public static final int ID_SCHEDULE_CHANGES = 300;
    public static final int ID_SHIFT = 400;
    public static final int ID_REMINDERS = 500;
    public static final int ID_BACKGROUND_SERVICE = 600;
    public static final int ID_POSITION_TRACKING = 700;

    private static final String EXTRA_NOTIFICATION_TYPE = NotificationState.KEY_NOTIFICATION_TYPE;

    /**
     * Creates the channels (Android 8 and later); creating an existing channel again changes
     * nothing.
     */
    public static void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        List<NotificationChannel> channels = new ArrayList<>();
        channels.add(channel(CHANNEL_JOBS, "Jobs", "New, changed and removed jobs",
                NotificationManager.IMPORTANCE_HIGH));
        channels.add(channel(CHANNEL_MESSAGES, "Messages", "New messages",
                NotificationManager.IMPORTANCE_HIGH));
        channels.add(channel(CHANNEL_SHIFT, "Shift", "Going on and off shift",
                NotificationManager.IMPORTANCE_DEFAULT));
        channels.add(channel(CHANNEL_REMINDERS, "Reminders", "Reminders to complete steps",
                NotificationManager.IMPORTANCE_HIGH));
        channels.add(channel(CHANNEL_GENERAL, "Downloads", "Downloads and their progress",
                NotificationManager.IMPORTANCE_LOW));
        channels.add(channel(CHANNEL_BACKGROUND, "Background work", "Position tracking and sending updates",
                NotificationManager.IMPORTANCE_LOW));
        manager.createNotificationChannels(channels);
    }

    private static NotificationChannel channel(String id, String name, String description, int importance) {
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        return channel;
    }

    public static void cancelNotification(Context context, int id) {
        NotificationManagerCompat.from(context).cancel(id);
    }

    /**
     * Removes the message notification and forgets the messages it listed.
     */
    public static void cancelMessagingNotification(Context context) {
        NotificationState.clearNotifiedMessages();
        cancelNotification(context, ID_MESSAGES);
    }

    /**
     * Shows the unread messages collected in NotificationState: one line per sender. Tapping it
     * opens messaging. Nothing is shown without the messaging permission or unread messages.
     */
    public static void notifyUnseenMessages(Context context) {
        PrefsHelper prefs = new PrefsHelper(context);
        if (!prefs.getUserPermissions().contains(UserSession.PERMISSION_MESSAGING)
                || NotificationState.getUnreadMessageCount() == 0) {
            return;
        }
        createChannels(context);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle()
                .setBigContentTitle(NotificationState.getMessageBigTitleText());
        NotificationState.populateMessageInboxLines(style, context);

        Intent open = new Intent(context, MessagingActivity.class);
        open.putExtra(EXTRA_NOTIFICATION_TYPE, NotificationState.MESSAGE);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NotificationCompat.Builder builder = builder(context, CHANNEL_MESSAGES)
                .setContentTitle(NotificationState.getMessageBigTitleText())
                .setContentText(NotificationState.getMessageContentText())
                .setTicker(NotificationState.getMessageTickerText())
                .setStyle(style)
                .setNumber(NotificationState.getUnreadMessageCount())
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, ID_MESSAGES, open))
                .setDeleteIntent(NotificationState.getPendingIntent(context, NotificationState.MESSAGE));
        notify(context, ID_MESSAGES, builder.build());
    }

    /**
     * Adds the new jobs (keyed by display id) to the ones already notified and shows them all in
     * one notification. Nothing is shown when job notifications are off or none of the jobs is new
     * or changed since it was last shown, so a sync does not alert twice for the same jobs.
     */
    public static void notifyUnseenJobs(Map<String, JobNotification> byDisplayId, Context context) {
        PrefsHelper prefs = new PrefsHelper(context);
        if (!prefs.isJobNotificationsEnabled() || byDisplayId == null || byDisplayId.isEmpty()) {
            return;
        }
        if (!NotificationState.addJobNotifications(byDisplayId)) {
            return;
        }
        createChannels(context);

        Map<String, JobNotification> jobs = NotificationState.getNotifiedJobs();
        int count = jobs.size();
        String title = count == 1 ? "New job assigned" : count + " new jobs assigned";

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
        String firstLine = null;
        for (Map.Entry<String, JobNotification> entry : jobs.entrySet()) {
            String line = jobLine(entry.getKey(), entry.getValue());
            if (firstLine == null) {
                firstLine = line;
            }
            style.addLine(line);
        }

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra(EXTRA_NOTIFICATION_TYPE, NotificationState.JOB_ADDED);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder = builder(context, CHANNEL_JOBS)
                .setContentTitle(title)
                .setContentText(count == 1 ? firstLine : "Tap to see your jobs")
                .setTicker(title)
                .setStyle(style)
                .setNumber(count)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, ID_NEW_JOBS, open))
                .setDeleteIntent(NotificationState.getPendingIntent(context, NotificationState.JOB_ADDED));
        NotificationState.setCurrentNewJobNotificationShownAt(System.currentTimeMillis());
        notify(context, ID_NEW_JOBS, jobAlert(builder, prefs));
    }

    /**
     * "#A7 Delivery for Acme", from what the snapshot holds.
     */
    private static String jobLine(String displayId, JobNotification job) {
        StringBuilder line = new StringBuilder("#").append(displayId);
        if (job != null) {
            if (job.templateName != null) {
                line.append(' ').append(job.templateName);
            }
            if (job.customerName != null) {
                line.append(" for ").append(job.customerName);
            }
        }
        return line.toString();
    }

    /**
     * Removes the new jobs and schedule change notifications and forgets what they listed, once
     * the user looks at the jobs.
     */
    public static void clearUnseenJobsNotification(Context context) {
        NotificationState.clearJobNotificationState(null);
        cancelNotification(context, ID_NEW_JOBS);
        cancelNotification(context, ID_SCHEDULE_CHANGES);
    }

    /**
     * Tells the user the shift changed without them, e.g. by the dispatcher or the automatic
     * return to shift.
     */
    public static void notifyShiftChange(Context context, boolean shiftOn) {
        createChannels(context);
        String text = context.getString(shiftOn ? R.string.shift_status_you_are_on_shift
                : R.string.shift_status_you_are_off_shift);

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra(EXTRA_NOTIFICATION_TYPE, NotificationState.SHIFT_CHANGED);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder = builder(context, CHANNEL_SHIFT)
                .setContentTitle("Shift changed")
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, ID_SHIFT, open))
                .setDeleteIntent(NotificationState.getPendingIntent(context, NotificationState.SHIFT_CHANGED));
        notify(context, ID_SHIFT, builder.build());
    }

    /**
     * A plain notification with the app name as title, used for download and template progress.
     * While ongoing it shows an indeterminate progress bar and can't be swiped away; a finished one
     * disappears when tapped.
     *
     * @param contentIntent run when tapped; may be null
     */
    public static void showNotification(Context context, String text, int id, boolean ongoing, PendingIntent contentIntent) {
        createChannels(context);
        NotificationCompat.Builder builder = builder(context, CHANNEL_GENERAL)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setOngoing(ongoing)
                .setAutoCancel(!ongoing)
                .setOnlyAlertOnce(true);
        if (ongoing) {
            builder.setProgress(0, 0, true);
        }
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        notify(context, id, builder.build());
    }

    /**
     * The jobs updated, removed or declined since the user last looked, as collected in
     * NotificationState.
     */
    public static void showChangeNotifications(Context context, String title) {
        if (!NotificationState.hasChanges()) {
            return;
        }
        createChannels(context);
        PrefsHelper prefs = new PrefsHelper(context);

        NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle().setBigContentTitle(title);
        NotificationState.populateScheduleUpdateInboxLines(style, context);

        Intent open = new Intent(context, MainActivity.class);
        open.putExtra(EXTRA_NOTIFICATION_TYPE, NotificationState.OTHER_JOB_NOTIFICATION);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder = builder(context, CHANNEL_JOBS)
                .setContentTitle(title)
                .setContentText(NotificationState.getScheduleUpdateContentText())
                .setTicker(NotificationState.getScheduleUpdateTickerText())
                .setStyle(style)
                .setNumber(NotificationState.getUniqueChangedJobsCount())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, ID_SCHEDULE_CHANGES, open))
                .setDeleteIntent(NotificationState.getPendingIntent(context, NotificationState.OTHER_JOB_NOTIFICATION));
        NotificationState.setCurrentScheduleChangedNotificationShownAt(System.currentTimeMillis());
        notify(context, ID_SCHEDULE_CHANGES, jobAlert(builder, prefs));
    }

    /**
     * An automatic reminder (arrival, departure or schedule) raised while the app is in the
     * background. Tapping it opens the app, which asks again.
     */
    public static void showMobileRemindersNotification(Context context, String title, String message) {
        createChannels(context);
        Intent open = new Intent(context, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        NotificationCompat.Builder builder = builder(context, CHANNEL_REMINDERS)
                .setContentTitle(title)
                .setContentText(message)
                .setTicker(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setAutoCancel(true)
                .setContentIntent(activityIntent(context, ID_REMINDERS, open));
        notify(context, ID_REMINDERS, builder.build());
    }

    /**
     * Promotes a background service (location updates, sending) to the foreground with a quiet,
     * ongoing notification, as Android 8 and later require of a service started with
     * startForegroundService. Its foreground service type is the one its manifest entry declares.
     */
    public static void startBackgroundServices(Context context, Service service) {
        createChannels(context);
        Notification notification = ongoingNotification(context, "Updating your location and jobs");
        service.startForeground(ID_BACKGROUND_SERVICE, notification);
    }

    /**
     * Promotes the position tracking service to a foreground service of type location, with an
     * ongoing notification that tells the user tracking is on.
     */
    public static void startForegroundLocation(Context context, Service service) {
        createChannels(context);
        Notification notification = ongoingNotification(context, "Position tracking is on");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            service.startForeground(ID_POSITION_TRACKING, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            service.startForeground(ID_POSITION_TRACKING, notification);
        }
    }

    private static Notification ongoingNotification(Context context, String text) {
        Intent open = new Intent(context, MainActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return builder(context, CHANNEL_BACKGROUND)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setCategory(NotificationCompat.CATEGORY_SERVICE)
                .setContentIntent(activityIntent(context, ID_BACKGROUND_SERVICE, open))
                .build();
    }

    private static NotificationCompat.Builder builder(Context context, String channel) {
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.drawable.logo)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true);
    }

    /**
     * Applies the job notification settings: sound, vibration and, when "insistent" is on, an
     * alert that repeats until the user reacts.
     */
    private static Notification jobAlert(NotificationCompat.Builder builder, PrefsHelper prefs) {
        int defaults = NotificationCompat.DEFAULT_LIGHTS;
        if (prefs.isJobNotificationsSoundEnabled()) {
            defaults |= NotificationCompat.DEFAULT_SOUND;
        }
        if (prefs.isJobNotificationsVibrateEnabled()) {
            defaults |= NotificationCompat.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
        Notification notification = builder.build();
        if (prefs.isJobNotificationsInsistentEnabled()) {
            notification.flags |= Notification.FLAG_INSISTENT;
        }
        return notification;
    }

    private static PendingIntent activityIntent(Context context, int requestCode, Intent intent) {
        return PendingIntent.getActivity(context.getApplicationContext(), requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void notify(Context context, int id, Notification notification) {
        try {
            NotificationManagerCompat.from(context).notify(id, notification);
        } catch (SecurityException e) {
            // Android 13 and later refuse to post without the notification permission.
            VWLog.w(TAG, "Notification " + id + " not shown: " + e.getMessage());
        }
    }
}
