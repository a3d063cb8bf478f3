package com.drabelia.android.ui.messaging;

import com.drabelia.android.model.MessagingMessage;

import java.util.List;

/**
 * The answer to MessagingPresenter.requestEarlierMessages: either the page of earlier messages
 * (already stored locally) or the error text.
 */
public interface MessageRequestCallback {
    void onMessagesReceived(List<MessagingMessage> messages);

    void onError(String error);
}
