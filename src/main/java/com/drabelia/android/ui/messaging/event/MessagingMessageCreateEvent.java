package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.ui.messaging.model.ReceivedMessageData;

/**
 * Posted on App.messagingBus() when the server pushed a new chat message.
 */
public class MessagingMessageCreateEvent {
    public final ReceivedMessageData data;

    public MessagingMessageCreateEvent(ReceivedMessageData data) {
        this.data = data;
    }
}
