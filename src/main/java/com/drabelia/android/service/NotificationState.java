/*
 * Tracks what the app's notifications currently report, in static state shared by every caller in
 * the process: job notifications keyed by id, sets of updated, removed and auto-declined job ids,
 * and unread message bodies grouped by sender. Callers record events through the add and put
 * methods, then read counts and localized lines to build notification text. getPendingIntent makes
 * a broadcast that comes back to onReceive, which clears the state for that notification type.
 * Removal and auto-decline drop any pending update or new-job entry for the same id, and
 * re-assigning a removed job turns it into an update.
 */
package com.drabelia.android.service;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.JobNotification;
import com.drabelia.android.ui.messaging.model.ReceivedMessageData;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class NotificationState extends BroadcastReceiver {

    public static final String KEY_NOTIFICATION_TYPE = "notification_type";
    /**
     * These type codes are the value of KEY_NOTIFICATION_TYPE and also the PendingIntent request
     * code, so each type gets its own broadcast and the receiver knows which state to clear.
     */
    public static final int OTHER_JOB_NOTIFICATION = 4;
    public static final int MESSAGE = 21;
    public static final int SHIFT_CHANGED = 24;
    public static final int JOB_ADDED = 0;

    /**
     * Keyed by job id; addRemovedJob and addAutoDeclinedJob delete from it by that id, and
     * getNotifiedJobs hands out this same map.
     */
    private static Map<String, JobNotification> newJobNotifications = new ConcurrentHashMap<>();
    private static long currentNewJobNotificationShownAt;
    private static long currentScheduleChangedNotificationShownAt;

    /**
     * Concurrent-backed sets of job ids; getChangeCount adds their sizes and
     * getUniqueChangedJobsCount merges them to drop ids found in more than one.
     */
    private static Set<String> updatedJobs = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static Set<String> removedJobs = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static Set<String> autoDeclinedJobs = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    //  Key = sender name, Values = list of messages
    private static Map<String, List<String>> unreadMessages = new HashMap<>();
    /**
     * Source of the message ticker text; set by each putMessagingMessage and reset to null when
     * messages are cleared.
     */
    private static ReceivedMessageData latestMessage;

    public static PendingIntent getPendingIntent(Context context, int notificationType) {
        Intent intent = new Intent(context.getApplicationContext(), NotificationState.class);
        intent.putExtra(KEY_NOTIFICATION_TYPE, notificationType);
        // The request code is the type, so asking again for the same type matches the existing
        // PendingIntent, while different types stay separate.
        return PendingIntent.getBroadcast(context.getApplicationContext(), notificationType, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static long getCurrentNewJobNotificationShownAt() {
        return currentNewJobNotificationShownAt;
    }

    public static void setCurrentNewJobNotificationShownAt(long currentNewJobNotificationShownAt) {
        NotificationState.currentNewJobNotificationShownAt = currentNewJobNotificationShownAt;
    }

    public static long getCurrentScheduleChangedNotificationShownAt() {
        return currentScheduleChangedNotificationShownAt;
    }

    public static void setCurrentScheduleChangedNotificationShownAt(long currentScheduleChangedNotificationShownAt) {
        NotificationState.currentScheduleChangedNotificationShownAt = currentScheduleChangedNotificationShownAt;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives -1, which matches no case, so such a broadcast clears nothing.
        int notificationType = intent.getIntExtra(KEY_NOTIFICATION_TYPE, -1);
        switch (notificationType) {
            case MESSAGE:
                clearNotifiedMessages();
                break;
            case OTHER_JOB_NOTIFICATION:
                clearJobNotificationState(intent);
                break;
            case JOB_ADDED:
                clearJobNotificationState(intent);
                break;
            default:
                break;
        }
    }

    /**
     * A null intent or a JOB_ADDED type clears all four collections; any other type keeps
     * newJobNotifications and clears only the three change sets.
     */
    public static void clearJobNotificationState(Intent intent) {
        if (intent == null) {
            newJobNotifications.clear();
            updatedJobs.clear();
            removedJobs.clear();
            autoDeclinedJobs.clear();
        } else if (intent.getIntExtra(KEY_NOTIFICATION_TYPE, -1) != NotificationState.JOB_ADDED){
            updatedJobs.clear();
            removedJobs.clear();
            autoDeclinedJobs.clear();
        } else {
            newJobNotifications.clear();
            updatedJobs.clear();
            removedJobs.clear();
            autoDeclinedJobs.clear();
        }
    }

    //  Returns true if any notification was added or differs from the one already stored.
    public static boolean addJobNotifications(Map<String, JobNotification> notifications) {
        VWLog.i("NotificationState", "passed: %s", notifications);
        VWLog.i("NotificationState", "existing: %s", newJobNotifications);
        boolean modified = false;
        for (Map.Entry<String, JobNotification> notification : notifications.entrySet()) {
            JobNotification oldVal = newJobNotifications.put(notification.getKey(), notification.getValue());
            if (oldVal == null || !oldVal.equals(notification.getValue()))
                modified = true;
        }
        VWLog.i("NotificationState", "modified: %b", modified);
        return modified;
    }

    public static void addUpdatedJob(String jobId) {
        updatedJobs.add(jobId);
    }

    //  Also add this jobId to the removedJobs list.
    public static void addRemovedJob(String jobId) {
        removedJobs.add(jobId);
        //  If there was an updated or new job, then clear it because only one type of update event can exist for each job
        updatedJobs.remove(jobId);
        newJobNotifications.remove(jobId);
    }

    //  Also add this jobId to the autoDeclinedJobs list.
    public static void addAutoDeclinedJob(String jobId) {
        autoDeclinedJobs.add(jobId);
        //  The auto-decline message supersedes any updated or new job notification so remove the other notifications
        //  if there are any.
        updatedJobs.remove(jobId);
        newJobNotifications.remove(jobId);
    }

    /**
     * Returns the live map, so later adds, removes and clears show through to whoever holds it.
     */
    public static Map<String, JobNotification> getNotifiedJobs() {
        return newJobNotifications;
    }

    /**
     * Counts entries, not jobs: an id can sit in more than one set, such as removed then
     * auto-declined, because neither of those methods removes from the other's set.
     */
    public static int getChangeCount() {
        return updatedJobs.size() + removedJobs.size() + autoDeclinedJobs.size();
    }

    //  The set will remove duplicates. This will yield the total unique jobs that have changed.
    public static int getUniqueChangedJobsCount() {
        // For example, job A in removedJobs and autoDeclinedJobs plus job B in updatedJobs gives a
        // change count of 3 but a unique count of 2.
        Set<String> uniqueChangedJobs = new HashSet<>(getChangeCount());
        uniqueChangedJobs.addAll(updatedJobs);
        uniqueChangedJobs.addAll(removedJobs);
        uniqueChangedJobs.addAll(autoDeclinedJobs);
        return uniqueChangedJobs.size();
    }

    /**
     * Lines come out in a fixed order, auto-declined, then removed, then updated, with at most one
     * line per set. A set holding one id gets a line naming that id; a larger set gets a plural
     * line with only the count. With two removed and one updated, the result is a removed count of
     * 2 followed by the updated job's id.
     */
    public static List<String> getChangeLines(Context context) {
        List<String> result = new ArrayList<>();
        if (autoDeclinedJobs.size() > 0) {
            if (autoDeclinedJobs.size() == 1) {
                result.add(context.getResources().getString(R.string.job_id_auto_declined, autoDeclinedJobs.iterator().next()));
            } else {
                result.add(context.getResources().getQuantityString(R.plurals.jobs_auto_declined,
                        autoDeclinedJobs.size(), autoDeclinedJobs.size()));
            }
        }

        if (removedJobs.size() > 0) {
            if (removedJobs.size() == 1) {
                result.add(context.getResources().getString(R.string.job_id_removed, removedJobs.iterator().next()));
            } else {
                result.add(context.getResources().getQuantityString(R.plurals.jobs_removed,
                        removedJobs.size(), removedJobs.size()));
            }
        }

        if (updatedJobs.size() > 0) {
            if (updatedJobs.size() == 1) {
                result.add(context.getResources().getString(R.string.job_id_updated, updatedJobs.iterator().next()));
            } else {
                result.add(context.getResources().getQuantityString(R.plurals.jobs_updated,
                        updatedJobs.size(), updatedJobs.size()));
            }
        }
        return result;
    }

    public static void populateScheduleUpdateInboxLines(NotificationCompat.InboxStyle inboxStyle, Context context) {
        for (String s : getChangeLines(context)) {
            inboxStyle.addLine(s);
        }
    }

    public static CharSequence getScheduleUpdateTickerText() {
        // The ticker uses the unique count, so a job present in two sets is counted once here.
        int uniqueChangedJobsCount = getUniqueChangedJobsCount();
        return App.get().getResources().getQuantityString(R.plurals.notification_schedule_updated, uniqueChangedJobsCount,
                uniqueChangedJobsCount);
    }

    public static CharSequence getScheduleUpdateContentText() {
        return getScheduleUpdateTickerText();
    }

    //  A previously removed job that is assigned again counts as updated.
    public static void addAssignedJob(String jobId) {
        // Only an id found in removedJobs moves; an assignment for any other id leaves every set
        // unchanged.
        if (removedJobs.remove(jobId)) {
            updatedJobs.add(jobId);
        }
    }

    public static boolean hasChanges() {
        return getChangeCount() > 0;
    }

    public static void clearNotifiedMessages() {
        unreadMessages.clear();
        latestMessage = null;
    }

    public static void putMessagingMessage(ReceivedMessageData message) {
        List<String> senderMessages = null;
        // The null check below also covers a sender with no entry yet, creating that sender's list
        // on first use.
        if (unreadMessages.containsKey(message.getSenderName())) {
            senderMessages = unreadMessages.get(message.getSenderName());
        }

        if (senderMessages == null) {
            senderMessages = new ArrayList<>();
            unreadMessages.put(message.getSenderName(), senderMessages);
        }

        senderMessages.add(message.getBody());
        latestMessage = message;
    }

    public static CharSequence getMessageTickerText() {
        return latestMessage != null ? (latestMessage.getSenderName() + ": " + latestMessage.getBody()) :
                App.get().getString(R.string.notification_new_message);
    }

    public static CharSequence getMessageContentText() {
        return getMessageTickerText();
    }

    public static CharSequence getMessageBigTitleText() {
        // The plural count is the number of distinct senders, not the number of messages.
        return App.get().getResources().getQuantityString(R.plurals.messaging_notification_new_message, unreadMessages.size(),
                unreadMessages.size());
    }

    public static void populateMessageInboxLines(NotificationCompat.InboxStyle inboxStyle, Context context) {
        for (String sender : unreadMessages.keySet()) {
            // Each sender gets one line built from that sender's first stored message.
            String messageText = context.getResources().getString(R.string.messaging_notification_sender_messages,
                    sender, unreadMessages.get(sender).iterator().next());
            int senderUnreadMessageCount = unreadMessages.get(sender).size();
            // For example, three messages from one sender give the first message plus an
            // additional-messages note with the count 2.
            if (senderUnreadMessageCount > 1) {
                messageText += " " + context.getResources().getString(R.string.messaging_notification_sender_messages_additional,
                        senderUnreadMessageCount - 1);
            }
            // The resource string is parsed as HTML, so markup in it renders as styled text in the
            // line.
            inboxStyle.addLine(Html.fromHtml(messageText));
        }
    }

    public static int getUnreadMessageCount() {
        // Returns the number of senders with stored messages, as getMessageBigTitleText uses.
        return unreadMessages.size();
    }


}
