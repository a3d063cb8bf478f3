package com.drabelia.android.ui.messaging.event;

import com.drabelia.android.model.MessagingThread;

/**
 * Posted on App.messagingBus() when the server pushed a new thread.
 */
public class MessagingThreadCreateEvent {
    public final MessagingThread thread;

    public MessagingThreadCreateEvent(MessagingThread thread) {
        this.thread = thread;
    }
}
