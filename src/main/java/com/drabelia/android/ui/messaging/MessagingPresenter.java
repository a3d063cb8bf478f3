package com.drabelia.android.ui.messaging;

import android.content.Context;

import com.drabelia.android.model.DisplayableChatMessage;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.ui.messaging.model.ServerMessage;

import java.util.List;

/**
 * The messaging screens' access to threads and messages: reading them from the local store,
 * sending to the server, and applying the updates the server pushes. Changes are announced on
 * App.messagingBus().
 */
public interface MessagingPresenter {

    /**
     * The threads to list, newest first; only those about the given job when jobId is not null.
     */
    List<MessagingThread> getAllThreads(Long jobId);

    List<DisplayableChatMessage> getThreadContent(String threadId);

    MessagingThread getThread(String threadId);

    void createThread(Context context, MessagingThread thread);

    void sendMessageToThread(String threadId, MessagingMessage msg);

    /**
     * Fetches the page of messages before lastMessageId from the server and reports it to the
     * callback.
     */
    void requestEarlierMessages(Context context, String threadId, String lastMessageId, MessageRequestCallback callback);

    void setup(Context context);

    void tearDown();

    void sendTypingNotification(String threadId);

    void markThreadAsRead(String threadId);

    /**
     * Applies one pushed update, given its model name (e.g. "Messaging::Thread"), action (e.g.
     * "create") and JSON body.
     */
    void handleMessage(String model, String action, String json);

    void handleMessage(ServerMessage<?> rawMessage, String json);

    boolean hasThreads(Long jobId);

    void softDeleteThreads(Iterable<String> threadIds);

    void unSoftDeleteThreads(Iterable<String> threadIds);

    String getThreadName(String threadId);
}
