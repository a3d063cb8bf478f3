/*
 * Shows stored messages one at a time in a WebView, with previous and next buttons and a status
 * line giving the position and unread count. Each time the dialog resumes, onResume reloads every
 * message from the database. It then opens the first unread message, or the first message if all
 * have been read. setDisplayedMessage renders the chosen message, marks it opened and saves it,
 * then refreshes the status, the buttons and currentIndex. onClick moves currentIndex and calls
 * setDisplayedMessage again.
 */
package com.drabelia.android.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Message;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MessagesDialogFragment extends VworkDialogFragment implements View.OnClickListener {

    private WebView messageView;
    private Button prevMessage;
    private Button nextMessage;
    private TextView status;

    private List<Message> messages;
    /**
     * This is the index in messages of the message on screen; setDisplayedMessage keeps it
     * current.
     */
    private int currentIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_messages, container, false);

        getDialog().setTitle(R.string.title_messages_dialog);

        messageView = (WebView)view.findViewById(R.id.messages_webview);
        prevMessage = (Button)view.findViewById(R.id.messages_previous);
        nextMessage = (Button)view.findViewById(R.id.messages_next);
        status = (TextView)view.findViewById(R.id.messages_status);

        prevMessage.setOnClickListener(this);
        nextMessage.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            messages = Daos.get(Message.class).queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
            // If the query fails, the list is left empty and the no-messages text is shown.
            messages = new ArrayList<>();
        }

        // The index stays 0 when every message is already opened or the list is empty.
        int firstUnreadIndex = 0;
        for (int i = 0; i < messages.size(); i++) {
            if (!messages.get(i).isOpened()) {
                firstUnreadIndex = i;
                break;
            }
        }
        setDisplayedMessage(messages, firstUnreadIndex);
    }

    private int countUnread(List<Message> messageList) {
        int eachUnread = 0;
        for (Message message : messageList) {
            if (!message.isOpened()) {
                eachUnread++;
            }
        }
        return eachUnread;
    }

    private void setDisplayedMessage(List<Message> messageList, int index) {
        if (messageList.isEmpty()) {
            messageView.clearView();
            messageView.loadDataWithBaseURL("", getString(R.string.message_no_messages), "text/html", "UTF-8", null);
            status.setText(getString(R.string.messages_status_none));
        } else {
            Message activeMessage = messageList.get(index);

            messageView.clearView();
            messageView.loadDataWithBaseURL("", activeMessage.getBody(), "text/html", "UTF-8", null);

            // The message is marked opened before unread messages are counted, so the one on
            // screen never counts as unread. For example, opening one of 2 unread messages shows 1
            // unread. A failed update is only printed, and the flag still holds in memory.
            activeMessage.setOpened(true);
            try {
                Daos.get(Message.class).update(activeMessage);
            } catch (SQLException e) {
                e.printStackTrace();
            }

            int unread = countUnread(messageList);

            String statusStr = getString(R.string.messages_status_template, index + 1, messageList.size());
            if (unread > 0) {
                statusStr = statusStr + getString(R.string.messages_status_unread, unread);
            }
            status.setText(statusStr);
        }

        // With an empty list both buttons end up disabled, because index is 0 and size minus 1 is
        // -1.
        prevMessage.setEnabled((index != 0));
        nextMessage.setEnabled((index < messageList.size()-1));

        currentIndex = index;
    }

    @Override
    public void onClick(View view) {
        // Previous never goes below 0; the button states set in setDisplayedMessage limit how far
        // next can go.
        if (view.getId() == R.id.messages_previous) {
            if (currentIndex > 0) {
                currentIndex--;
            }
        } else if (view.getId() == R.id.messages_next) {
            if (currentIndex <= messages.size() - 1) {
                currentIndex++;
            }
        }
        setDisplayedMessage(messages, currentIndex);
    }
}
