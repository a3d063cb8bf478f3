package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.model.MessagingThread;

/**
 * Posted on App.messagingBus() when a thread was changed on this device (e.g. marked as read). thread is null when the thread was not found.
 */
public class MessagingThreadLocalUpdateEvent {
    public final MessagingThread thread;

    public MessagingThreadLocalUpdateEvent(MessagingThread thread) {
        this.thread = thread;
    }
}
