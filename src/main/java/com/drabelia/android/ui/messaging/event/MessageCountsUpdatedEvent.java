package com.drabelia.android.ui.messaging.event;

/**
 * Posted on App.messagingBus() with the number of unread chat messages after a thread update.
 */
public class MessageCountsUpdatedEvent {
    public final long unreadCount;

    public MessageCountsUpdatedEvent(long unreadCount) {
        this.unreadCount = unreadCount;
    }
}
