package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.ui.messaging.model.UpdatedMessageData;

/**
 * Posted on App.messagingBus() when the server pushed a change to a chat message (e.g. who read it).
 */
public class MessagingMessageUpdateEvent {
    public final UpdatedMessageData data;

    public MessagingMessageUpdateEvent(UpdatedMessageData data) {
        this.data = data;
    }
}
