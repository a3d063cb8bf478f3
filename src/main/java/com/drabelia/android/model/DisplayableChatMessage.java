package com.drabelia.android.model;

import java.util.Date;

/**
 * A chat message as the messaging screens show it, whether stored (MessagingMessage) or just
 * received by push (ReceivedMessageData).
 */
public interface DisplayableChatMessage {
    String getId();

    String getBody();

    String getSenderName();

    String getType();

    String getSenderType();

    Date getDate();

    long getDisplayId();

    long getSenderId();

    boolean isNew();

    void setIsNew(boolean isNew);

    boolean isRead();

    boolean isSynced();

    void setIsSynced(boolean isSynced);
}
