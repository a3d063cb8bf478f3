package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.ui.messaging.model.ThreadTypingData;

/**
 * Posted on App.messagingBus() when someone is typing in a thread.
 */
public class MessagingThreadTypingEvent {
    public final String threadId;
    public final ThreadTypingData.User user;

    public MessagingThreadTypingEvent(ThreadTypingData data) {
        this.threadId = data != null ? data.threadId : null;
        this.user = data != null ? data.user : null;
    }
}
