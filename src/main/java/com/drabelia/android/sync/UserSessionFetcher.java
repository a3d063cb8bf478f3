/*
 * Fetches the user session from the server, compares the response's Date header with the device
 * clock, and mirrors the session's messages, workers, worker taggings, groups, partners, messaging
 * contacts and tags into the local database. An HTTP 403 broadcasts a forced logout and throws
 * UserLoggedOutException; other request errors are logged and leave the database unchanged. Each
 * list is upserted by id, and rows whose ids are missing from it are then deleted, so the local
 * tables follow the server's lists.
 */
package com.drabelia.android.sync;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.drabelia.android.App;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Message;
import com.drabelia.android.model.MessagingContact;
import com.drabelia.android.model.Partner;
import com.drabelia.android.model.Tag;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;
import com.drabelia.android.network.exception.UserLoggedOutException;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.events.DeviceClockEvent;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.RFC1123Parser;
import com.drabelia.android.util.UserSessionManager;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class UserSessionFetcher extends BaseFetcher {
    public UserSessionFetcher(Context context, SyncEvents syncEvents) {
        super(context, syncEvents);
    }

    @Override
    public void fetch(float startProgress, float endProgress) throws SQLException, UserLoggedOutException {
        VWLog.i(TAG, "Fetching user_session");
        UserSession userSession = null;
        Date serverDate = null;
        String rawHeader = null;
        // The call is synchronous, and the Date header is read from this same response, so the
        // clock check compares against this request.
        try {
            Response response = VworkServiceInstance.get().getUserSession(getPrefs().getAccessToken());
            userSession = (UserSession) VworkServiceInstance.getConvertedBody(response, UserSession.class);

            for (Header header : response.getHeaders()) {
                // If several Date headers arrive, the last one wins; a null parse result is
                // handled below.
                if (header.getName().equalsIgnoreCase("Date")) {
                    rawHeader = header.getValue();
                    serverDate = RFC1123Parser.parse(header.getValue());
                }
            }
        } catch (RetrofitError error) {
            VWLog.e(TAG, "fetch failed", error);
            // Only an HTTP 403 is treated as logged out. Network errors and other statuses fall
            // through with userSession still null, so the method returns after the clock check
            // without touching the database.
            if (error.getKind() == RetrofitError.Kind.HTTP && error.getResponse().getStatus() == 403) {
                Intent intent = new Intent("forceLogout");
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                throw new UserLoggedOutException();
            }
        }

        if (serverDate != null) {
            // The offset is stored as an absolute value, so whether the device is ahead or behind
            // is lost. For example, a server time of 12:10:00 against a device time of 12:00:00
            // gives 600000 ms, which is not above the limit and counts as a correct clock.
            long offsetMillis = Math.abs(serverDate.getTime() - System.currentTimeMillis());
            VWLog.i(TAG, "Time difference: %dms", offsetMillis);
            // more than 10 minutes off
            if (Math.abs(offsetMillis) > 600000L) {
                VWLog.i(TAG, "Time offset is too great. Prompting user to correct their clock.");
                App.bus().post(new DeviceClockEvent(false));
                getPrefs().setLastServerTimeOffset(offsetMillis);
            } else {
                App.bus().post(new DeviceClockEvent(true));
                // Storing null when the clock is within range clears any earlier warning offset.
                getPrefs().setLastServerTimeOffset(null);
            }
        } else {
            VWLog.i(TAG, "Parsed serverDate is null. Raw value: %s", rawHeader);
        }

        if (userSession == null) {
            return;
        }

        // Losing the messaging permission cancels any messaging notification before the session is
        // saved.
        if (!Arrays.asList(userSession.permissions).contains("messaging")) {
            Notifier.cancelMessagingNotification(getContext());
        }

        UserSessionManager.saveUserSession(userSession, getContext());

        // store the opened state of the individual messages
        List<Message> messages = Daos.get(Message.class).queryForAll();
        // Opened flags are collected before the upserts below, because createOrUpdate replaces
        // each row with the server's copy and would otherwise drop the local opened state.
        Set<Integer> openMessages = new HashSet<Integer>(messages.size());
        for (Message message : messages) {
            if (message.isOpened()) {
                openMessages.add(message.getRemoteId());
            }
        }

        // store messages (and modify opened state of the message objects)
        Set<Integer> messageRemoteIds = new HashSet<Integer>();
        if (userSession.messages != null) {
            for (Message message : userSession.messages) {
                messageRemoteIds.add(message.getRemoteId());
                // if the message was previously opened on this device, then set the opened flag
                if (openMessages.contains(message.getRemoteId())) {
                    message.setOpened(true);
                }

                Daos.get(Message.class).createOrUpdate(message);
            }
        }

        // delete messages no longer in the response
        DeleteBuilder<Message, Integer> deleteMessagesBuilder = Daos.get(Message.class).deleteBuilder();
        // This prune runs even when userSession.messages was null, unlike the worker, group,
        // partner and contact prunes, which are skipped when their list is null.
        deleteMessagesBuilder.where().notIn("remoteId", messageRemoteIds);
        Daos.get(Message.class).delete(deleteMessagesBuilder.prepare());

        // store workers, worker taggings, delete those no longer in response.
        Set<Integer> workerIds = new HashSet<Integer>();
        Set<Integer> workerTaggingIds = new HashSet<Integer>();
        if (userSession.workers != null) {
            for (Worker worker : userSession.workers) {
                Daos.get(Worker.class).createOrUpdate(worker);
                if (worker.tags != null) {
                    for (WorkerTagging tagging : worker.tags) {
                        // Sets the back-reference from each nested tagging to its worker before
                        // saving it, since taggings arrive inside the worker's tags list.
                        tagging.worker = worker;
                        Daos.get(WorkerTagging.class).createOrUpdate(tagging);
                        workerTaggingIds.add(tagging.id);
                    }
                }
                workerIds.add(worker.id);
            }

            // Taggings are pruned by their own ids, so a tagging dropped from a worker that is
            // kept is still removed.
            DeleteBuilder<Worker, Integer> workersDeleteBuilder = Daos.get(Worker.class).deleteBuilder();
            workersDeleteBuilder.where().notIn("id", workerIds);
            Daos.get(Worker.class).delete(workersDeleteBuilder.prepare());

            DeleteBuilder<WorkerTagging, Integer> workerTaggingsDeleteBuilder = Daos.get(WorkerTagging.class).deleteBuilder();
            workerTaggingsDeleteBuilder.where().notIn("id", workerTaggingIds);
            Daos.get(WorkerTagging.class).delete(workerTaggingsDeleteBuilder.prepare());
        }

        // store groups, delete those no longer in response.
        Set<Integer> groupIds = new HashSet<Integer>();
        // A null list skips both the upserts and the prune and leaves the stored groups as they
        // are; partners and messaging contacts below follow the same rule.
        if (userSession.groups != null) {
            for (Group group : userSession.groups) {
                Daos.get(Group.class).createOrUpdate(group);
                groupIds.add(group.id);
            }

            DeleteBuilder<Group, Integer> groupsDeleteBuilder = Daos.get(Group.class).deleteBuilder();
            groupsDeleteBuilder.where().notIn("id", groupIds);
            Daos.get(Group.class).delete(groupsDeleteBuilder.prepare());
        }

        // store partners, delete those no longer in response.
        Set<Integer> partnerIds = new HashSet<Integer>();
        if (userSession.partners != null) {
            for (Partner partner : userSession.partners) {
                Daos.get(Partner.class).createOrUpdate(partner);
                partnerIds.add(partner.id);
            }

            DeleteBuilder<Partner, Integer> partnersDeleteBuilder = Daos.get(Partner.class).deleteBuilder();
            partnersDeleteBuilder.where().notIn("id", partnerIds);
            Daos.get(Partner.class).delete(partnersDeleteBuilder.prepare());
        }

        // store messaging contacts, delete those no longer in response.
        Set<Integer> messagingContactIds = new HashSet<Integer>();
        if (userSession.messaging_contacts != null) {
            for (MessagingContact mc : userSession.messaging_contacts) {
                Daos.get(MessagingContact.class).createOrUpdate(mc);
                messagingContactIds.add(mc.id);
            }

            DeleteBuilder<MessagingContact, Integer> messagingContactsDeleteBuilder = Daos.get(MessagingContact.class).deleteBuilder();
            messagingContactsDeleteBuilder.where().notIn("id", messagingContactIds);
            Daos.get(MessagingContact.class).delete(messagingContactsDeleteBuilder.prepare());
        }

        // store tags, delete those no longer in response.
        Set<Integer> tagIds = new HashSet<Integer>();
        if (userSession.tags != null) {
            for (Tag tag : userSession.tags) {
                Daos.get(Tag.class).createOrUpdate(tag);
                tagIds.add(tag.id);
            }
        }

        DeleteBuilder<Tag, Integer> tagsDeleteBuilder = Daos.get(Tag.class).deleteBuilder();
        // With no tag ids the builder gets no where clause, so the delete matches every stored
        // tag; a session with a null or empty tags list therefore leaves the tag table empty.
        if (!tagIds.isEmpty()) {
            tagsDeleteBuilder.where().notIn("id", tagIds);
        }
        Daos.get(Tag.class).delete(tagsDeleteBuilder.prepare());
    }
}
