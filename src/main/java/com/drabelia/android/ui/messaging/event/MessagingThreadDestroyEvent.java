package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.ui.messaging.model.ThreadDestroyData;

/**
 * Posted on App.messagingBus() when the server deleted a thread.
 */
public class MessagingThreadDestroyEvent {
    public final ThreadDestroyData data;

    public MessagingThreadDestroyEvent(ThreadDestroyData data) {
        this.data = data;
    }
}
