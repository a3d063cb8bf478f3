package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.ui.messaging.model.ThreadUpdateData;

/**
 * Posted on App.messagingBus() when the server pushed a thread update.
 */
public class MessagingThreadUpdateEvent {
    public final ThreadUpdateData data;

    public MessagingThreadUpdateEvent(ThreadUpdateData data) {
        this.data = data;
    }
}
