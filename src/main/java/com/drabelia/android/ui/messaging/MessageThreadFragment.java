/*
 * Shows one chat thread: an AsyncTaskLoader reads the thread, its messages and all partners in the
 * background, and onLoadFinished copies the messages into threadContent, the list that
 * ChatListAdapter draws. Outgoing messages are appended to that list at once, stored through the
 * ORMLite DAOs and passed to the shared presenter. Incoming bus events add messages, mark them
 * synced, keep the thread read and track who is typing; they are received only between onResume,
 * which registers with the bus, and onPause, which unregisters. A handler loop redraws the typing
 * line every 200 ms from a map of names to expiry times. Pull-to-refresh asks the presenter for
 * messages older than the oldest synced one and prepends them.
 */
package com.drabelia.android.ui.messaging;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.stmt.UpdateBuilder;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.DisplayableChatMessage;
import com.drabelia.android.model.MessagingMessage;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.model.Partner;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.messaging.event.MessagingMessageCreateEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadDestroyEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadTypingEvent;
import com.drabelia.android.ui.messaging.event.MessagingThreadUpdateEvent;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * A cheap and cheerful implementation of a chat message list
 */
public class MessageThreadFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, LoaderManager.LoaderCallbacks<MessageThreadFragment.MessageThreadLoaderData> {

    /**
     * Argument keys written by newInstance and read back in onCreate; KEY_THREAD_ID also keys the
     * loader's argument bundle in onResume.
     */
    private static final String KEY_THREAD_ID = "chat_id";
    private static final String KEY_SHOW_KEYBOARD = "show_keyboard";

    private static final int LOADER_ID = 500;

    @BindView(R.id.message_thread_job_info)
    protected TextView jobDetails;

    @BindView(R.id.message_thread_customer_warning)
    protected TextView customerWarning;

    @BindView(R.id.message_thread_participants)
    protected TextView threadParticipants;

    @BindView(R.id.chat_typing)
    protected TextView typingNotification;

    @BindView(R.id.message_thread_swipe_container)
    protected SwipeRefreshLayout swipeRefresh;
    @BindView(R.id.chat_content)
    protected ListView chatContent;
    @BindView(R.id.chat_input)
    protected EditText chatInput;
    @BindView(R.id.chat_send)
    protected Button sendButton;
    @BindView(R.id.chat_text_length)
    protected TextView textLength;
    /**
     * When true, the thread is marked read on every resume and on every update event for this
     * thread; enableAutoRead and disableAutoRead toggle it.
     */
    private boolean markThreadAsRead = true;

    private String threadId;
    private boolean showKeyboard;
    private OnFragmentInteractionListener mListener;
    private MessagingPresenter presenter = MessagingPresenterImpl.get();
    /**
     * Scroll offset recorded when a finger drag starts, or -1 while no drag is in progress;
     * HideKeyboardOnScrollUpListener writes and reads it.
     */
    private int scrollStartTop = -1;
    /**
     * User name to the wall-clock time in ms at which their typing indicator expires; a concurrent
     * map because bus events insert entries while updateTypingStatus iterates and removes them.
     */
    private Map<String, Long> userTypingUntil = new ConcurrentHashMap<>();
    private Handler typingNotificationHandler;
    private TypingNotificationHandlerRunnable typingNotificationHandlerRunnable;
    private ChatListAdapter chatListAdapter;
    /**
     * The same list instance is handed to each ChatListAdapter, so it is changed in place and each
     * change is followed by notifyDataSetChanged; new messages go on the end, and messageInThread
     * assumes oldest-to-newest order.
     */
    private List<DisplayableChatMessage> threadContent = new ArrayList<>();
    private MessagingThread threadHeader;
    /**
     * Time of the most recent keystroke; SendTypingNotificationTextWatcher compares against it to
     * throttle typing notifications.
     */
    private long lastTypingTime = 0L;
    private String myName;
    private Long myId;
    /**
     * True when onCreate got saved state, meaning the fragment is being recreated; this stops the
     * keyboard from opening automatically again.
     */
    private boolean wasResumed;
    private Handler refreshHandler;

    /**
     * Process-wide id of the thread on screen, read and written only through the two static
     * accessors.
     */
    private static String activeMessageThread;

    public static String getActiveMessageThreadId()
    {
        return activeMessageThread;
    }

    public static void setActiveMessageThread(String threadId)
    {
        activeMessageThread = threadId;
    }

    public MessageThreadFragment() {
        // Required empty public constructor
    }

    /**
     * Create a new instance of this fragment
     *
     * @param threadId the id of the thread to show
     * @return A new instance of fragment MessageThreadFragment with the correct properties set.
     */
    public static MessageThreadFragment newInstance(String threadId, boolean showKeyboard) {
        // Values go into the arguments bundle, which survives recreation, so onCreate reads them
        // back from there instead of relying on fields.
        MessageThreadFragment fragment = new MessageThreadFragment();
        Bundle args = new Bundle();
        args.putString(KEY_THREAD_ID, threadId);
        args.putBoolean(KEY_SHOW_KEYBOARD, showKeyboard);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wasResumed = savedInstanceState != null;
        // A fragment built with the empty constructor and no arguments fails here instead of
        // showing an unknown thread.
        if (getArguments() == null) {
            throw new IllegalStateException("Must specify a chat!");
        }
        threadId = getArguments().getString(KEY_THREAD_ID);
        showKeyboard = getArguments().getBoolean(KEY_SHOW_KEYBOARD);
        // Name and id of the signed-in user, read once; they stamp outgoing messages and filter
        // out the user's own typing events.
        PrefsHelper ph = new PrefsHelper(App.get());
        this.myName = ph.getUserFullName();
        this.myId = ph.getUserId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_thread, container, false);
        ButterKnife.bind(this, root);

        ListView content = (ListView) root.findViewById(R.id.chat_content);
        // With clipping off, rows can draw into the list's padding area instead of being cut off
        // at it.
        content.setClipToPadding(false);


        ViewCompat.setOnApplyWindowInsetsListener(root, (v, windowInsets) -> {
            v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
            return windowInsets;
        });
        // Asks for insets to be dispatched so the listener above runs for this view.
        ViewCompat.requestApplyInsets(root);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // In normal transcript mode the list jumps to the bottom on a data change only if the last
        // row is already visible, so reading older messages is not interrupted.
        chatContent.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        chatContent.setOnScrollListener(new HideKeyboardOnScrollUpListener());
        chatInput.addTextChangedListener(new SendTypingNotificationTextWatcher());
        chatInput.addTextChangedListener(new UpdateRemainingCharactersCountTextWatcher());
        chatInput.addTextChangedListener(new SetSendButtonEnabledStateTextWatcher());
        InputFilter[] filterArray = new InputFilter[1];
        // The same max_message_length resource sets the thresholds in
        // UpdateRemainingCharactersCountTextWatcher.
        filterArray[0] = new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_message_length));
        chatInput.setFilters(filterArray);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.white,
                R.color.ad_blue_dark,
                R.color.ad_blue);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            // The host activity has to implement OnFragmentInteractionListener; a failed cast is
            // rethrown with the host's description, and the host is told about the attach at once.
            mListener = (OnFragmentInteractionListener) context;
            mListener.onMessageThreadFragmentAttached(this);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnThreadListFragmentInteractionListener");
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Bundle data = new Bundle();
        data.putString(KEY_THREAD_ID, threadId);
        // onPause destroys loader 1, so a new loader is made on each resume; AsyncTaskLoader does
        // no work until forceLoad, which starts loadInBackground.
        getLoaderManager().initLoader(1, data, this);
        getLoaderManager().getLoader(1).forceLoad();
        // A new adapter is made on each resume around the same threadContent list.
        chatListAdapter = new ChatListAdapter(getActivity(), threadContent);
        chatContent.setAdapter(chatListAdapter);
        chatListAdapter.onResume();
        App.messagingBus().register(this);
        // Add the handler to update the displayed 'member X is typing' information
        this.typingNotificationHandler = new Handler();
        typingNotificationHandlerRunnable = new TypingNotificationHandlerRunnable();
        // Starts the 200 ms typing-refresh loop; onPause removes the pending callback to stop it.
        typingNotificationHandler.post(typingNotificationHandlerRunnable);
        if (markThreadAsRead) {
            presenter.markThreadAsRead(threadId);
        }

        // The keyboard opens only on first creation with the flag set; the flag is then cleared in
        // both the field and the arguments so later resumes and recreations just focus the input.
        if (showKeyboard && !wasResumed) {
            showKeyboard();
            showKeyboard = false;
            // After showing the keyboard, set it to false so future onResume()s don't show kb
            getArguments().putBoolean(KEY_SHOW_KEYBOARD, false);
        } else {
            chatInput.requestFocus();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        chatListAdapter.onPause();
        App.messagingBus().unregister(this);
        // Destroying the loader here is what makes initLoader in onResume build a new one.
        getLoaderManager().destroyLoader(1);
        typingNotificationHandler.removeCallbacks(typingNotificationHandlerRunnable);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mListener != null) {
            mListener.onMessageThreadFragmentDetached();
        }
        mListener = null;
    }

    public void hideKeyboard() {
        App.hideSoftKeyboard(getActivity(), chatInput);
    }

    public void showKeyboard() {
        // Does nothing before the view is bound.
        if (this.chatInput == null) return;
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Focus and showSoftInput run after a 100 ms delay, while toggleSoftInput below runs at
        // once.
        this.chatInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatInput.requestFocus();
                imm.showSoftInput(chatInput, 0);
            }
        }, 100);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    public MessagingMessage getFirstServerMessage()
    {
        MessagingMessage earliestServerMessage = null;
        // Only synced MessagingMessage entries are candidates, so local messages not yet synced
        // are never used as the paging anchor; null comes back when there are none.
        for (DisplayableChatMessage message : threadContent)
        {
            if (!(message instanceof MessagingMessage)) continue;
            if (message.isSynced())
            {
                // Only a strictly earlier createdAt replaces the candidate, so among equal
                // timestamps the first one found stays.
                if ((earliestServerMessage == null) || (earliestServerMessage.createdAt.after(((MessagingMessage) message).createdAt))) {
                    earliestServerMessage = (MessagingMessage) message;
                }
            }
        }
        return earliestServerMessage;
    }

    @Override
    public void onRefresh() {
        swipeRefresh.setRefreshing(true);
        MessagingMessage firstMessage = getFirstServerMessage();
        EarlierServerMessagesReceivedCallback callback = new EarlierServerMessagesReceivedCallback();
        // With no synced message there is nothing to page back from, so the spinner stops at once
        // and the user is told they are at the start.
        if (firstMessage == null)
        {
            Toast.makeText(getActivity(), R.string.messages_already_at_start, Toast.LENGTH_SHORT).show();
            swipeRefresh.setRefreshing(false);
        } else {
            // Results come back through the callback, which prepends them and stops the spinner.
            presenter.requestEarlierMessages(getActivity(), threadId, firstMessage.id, callback);
        }
    }

    @Override
    public Loader<MessageThreadLoaderData> onCreateLoader(int id, Bundle args) {
        return new MessageThreadContentLoader(getActivity(), threadId);
    }

    @Override
    public void onLoadFinished(Loader<MessageThreadLoaderData> loader, MessageThreadLoaderData data) {
        // A null thread means the load found nothing; while showKeyboard is still set, another
        // load is forced every 500 ms until the thread appears, otherwise an error toast is shown
        // and the list is left as it was.
        if (data.thread == null) {
            if (showKeyboard) {
                (new Handler()).postDelayed(() -> {
                    if (getLoaderManager() != null) {
                        getLoaderManager().getLoader(1).forceLoad();
                    }
                }, 500);
                return;
            }
            Toast.makeText(getActivity(), R.string.messaging_unable_to_load_message, Toast.LENGTH_LONG).show();
            return;
        }
        // Cleared and refilled rather than replaced, because the adapter holds a reference to this
        // list.
        threadContent.clear();
        threadContent.addAll(data.messages);

        ((ChatListAdapter) chatContent.getAdapter()).notifyDataSetChanged();
        threadHeader = data.thread;

        // Update the chat heading (thread header and customers)
        MessagingThread t = data.thread;
        // The participant line comes from the thread, the current user's name and the partner
        // list, which is null if the partner query failed.
        threadParticipants.setText(t.getThreadUsers(getActivity(), new PrefsHelper(getActivity()).getUserFullName(), data.partners, true));
        if (threadHeader.jobData != null) {
            jobDetails.setVisibility(View.VISIBLE);
            jobDetails.setText(threadHeader.jobData.get("jobId") + " • " + threadHeader.jobData.get("jobCustomer") + " • " + threadHeader.jobData.get("jobTemplate"));
        } else {
            jobDetails.setVisibility(View.GONE);
        }
        customerWarning.setVisibility(View.VISIBLE);
        customerWarning.setText(R.string.messages_visible_to_customers);


    }

    @Override
    public void onLoaderReset(Loader<MessageThreadLoaderData> loader) {

    }

    public void enableAutoRead() {
        markThreadAsRead = true;
        // Marks the thread read right away once a thread id is known, then keeps doing so on later
        // resumes and updates.
        if (threadId != null)
            presenter.markThreadAsRead(threadId);
    }

    public void disableAutoRead() {
        markThreadAsRead = false;
    }

    public boolean handleBackPress() {
        if (mListener != null) {
            // Calls navigateBackToThreadList on the listener if it provides one
            try {
                // Uses reflection to find a public no-argument navigateBackToThreadList on the
                // listener's class and call it; any failure, including the method not existing, is
                // swallowed and false tells the caller to handle back itself.
                mListener.getClass().getMethod("navigateBackToThreadList").invoke(mListener);
                return true;
            } catch (Exception e) {
                //do nothing
            }
        }
        return false;
    }

    private void updateTypingStatus()
    {
        long now = System.currentTimeMillis();
        // Expired entries are removed while iterating, which the concurrent map's iterator allows;
        // pruning runs even when the fragment is not added, only the view update is skipped.
        for (Map.Entry<String, Long> entry : userTypingUntil.entrySet()) {
            if (entry.getValue() < now) {
                userTypingUntil.remove(entry.getKey());
            }
        }
        if (!isAdded()) return;
        if (userTypingUntil.isEmpty()) {
            typingNotification.setVisibility(View.INVISIBLE);
        } else {
            typingNotification.setVisibility(View.VISIBLE);
            // The plural form follows the number of typers and the names are joined with commas,
            // for example two users A and B give quantity 2 with "A, B".
            typingNotification.setText(getResources().
                    getQuantityString(R.plurals.messaging_typing_notification,
                            userTypingUntil.size(),
                            TextUtils.join(", ", userTypingUntil.keySet())));
        }
    }

    @OnClick(R.id.chat_send)
    public void addChatLine() {
        if (chatInput.getText() == null) {
            return;
        }
        // Empty input is ignored; whitespace-only input normally cannot reach here because the
        // send button is disabled for it.
        if ("".equals(chatInput.getText().toString())) {
            return;
        }
        // The local copy is marked read, new and unsynced, and gets a generated id so that a later
        // sync or echo event can be matched to it by id.
        MessagingMessage message = new MessagingMessage();
        message.createdAt = new Date();
        message.body = String.valueOf(chatInput.getText());
        message.thread = threadId;
        message.fromUserId = myId;
        message.fromUserName = myName;
        message.read = true;
        message.generateId();
        message.setIsNew(true);
        message.setIsSynced(false);
        // Shown in the list right away, before storing or sending.
        threadContent.add(message);
        chatListAdapter.notifyDataSetChanged();
        try {
            // Stores the message and copies its body and time into the thread's summary and
            // updatedAt, then tells the host; a SQL failure is only logged.
            Daos.getStringId(MessagingMessage.class).createOrUpdate(message);
            UpdateBuilder<MessagingThread, String> ub = Daos.getStringId(MessagingThread.class).updateBuilder();
            ub.where().eq("id", threadId);
            ub.updateColumnValue("summary", message.body);
            ub.updateColumnValue("updatedAt", message.createdAt);
            Daos.getStringId(MessagingThread.class).update(ub.prepare());
            if (mListener != null) {
                mListener.onThreadSummaryUpdated();
            }
        } catch (SQLException s) {
            s.printStackTrace();
        }
        // Sending goes ahead whatever happened in the database; clearing the input afterwards
        // fires the text watchers again, which disables the send button and clears the counter.
        presenter.sendMessageToThread(threadId, message);
        chatInput.setText("");
    }

    @Subscribe
    public void onTypingEvent(MessagingThreadTypingEvent action) {
        // Thread ids are compared without regard to case here.
        if (!action.threadId.equalsIgnoreCase(threadId)) {
            return; // This update is for some other thread, so ignore it
        }
        try {
            // Own-name check is case-insensitive; a NullPointerException from a missing user or
            // name is swallowed and the event dropped.
            if (myName.equalsIgnoreCase(action.user.name)) {
                return; // We don't want to notify ourselves that WE were typing...
            }
            // Each event keeps the name visible for 2000 ms: an event at time t shows it until the
            // 200 ms loop prunes it after t+2000.
            userTypingUntil.put(action.user.name, System.currentTimeMillis() + 2000);
        } catch (NullPointerException e) {
            //do nothing.
        }
    }

    @Subscribe
    public void onThreadUpdated(MessagingThreadUpdateEvent action) {
        // Keeps an open thread read as updates arrive, but only while auto-read is enabled.
        if (TextUtils.equals(action.data.id, threadId) && markThreadAsRead) {
            presenter.markThreadAsRead(threadId);
        }
    }

    @Subscribe
    public void onThreadDeleted(MessagingThreadDestroyEvent action)
    {
        // Deletion of the thread on screen is passed to the host to handle.
        if (TextUtils.equals(action.data.id, threadId))
        {
            mListener.onMessageThreadDeleted();
        }
    }


    public DisplayableChatMessage messageInThread(DisplayableChatMessage message)
    {
        // Walks from newest to oldest, matching by id, and stops at the first entry dated before
        // the target, since older entries cannot hold it; with dates 1,2,3,5 and a target dated 4,
        // it checks 5, then 3, and returns null.
        ListIterator<DisplayableChatMessage> li = threadContent.listIterator(threadContent.size());
        // Search from the newest message backwards
        while (li.hasPrevious()) {
            DisplayableChatMessage existingMessage = li.previous();
            if (existingMessage.getId().equals(message.getId()))
            {
                return existingMessage;
            }
            if (existingMessage.getDate().before(message.getDate()))
            {
                break; // This message must be before the new message, so stop searching
            }
        }
        return null;
    }

    @Subscribe
    public void onChatMessageSyncedEvent(final MessagingMessage action) {
        if (!action.thread.equals(threadId)) return;
        // Marks the local copy synced if one is found; the adapter refresh is posted to the UI
        // thread because the list view must be updated there.
        final DisplayableChatMessage existingMessage = messageInThread(action);
        if (existingMessage != null) {
            existingMessage.setIsSynced(true);
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                chatListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Subscribe
    public void onMessageReceivedEvent(final MessagingMessageCreateEvent action) {
        if (!action.data.threadId.equals(threadId)) {
            return; // Not for this thread..
        }
        // All list work happens on the UI thread, because threadContent backs the adapter.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final DisplayableChatMessage existingMessage = messageInThread(action.data);
                // A message from a sender ends their typing indicator at once instead of waiting
                // for it to expire.
                if (userTypingUntil.remove(action.data.getSenderName()) != null) {
                    VWLog.i("typing", "Removed " + action.data.getSenderName());
                }
                updateTypingStatus();
                // Unknown messages are appended unless their type is null or "SMS"; a known one,
                // such as the echo of a message sent from here, is only marked synced.
                if (existingMessage == null) {
                    if ((action.data.type != null) && (!action.data.type.equals("SMS"))) {
                        threadContent.add(action.data);
                    }
                } else {
                    existingMessage.setIsSynced(true);
                }
                chatListAdapter.notifyDataSetChanged();
                // Scrolls to the end only when no existing message matched.
                if (existingMessage == null) {
                    chatContent.smoothScrollToPosition(chatListAdapter.getCount());
                }
            }
        });
    }

    /**
     * Refreshes the typing line on the UI thread, then schedules itself 200 ms later on the
     * handler made in onResume; it runs until onPause removes the callback.
     */
    private class TypingNotificationHandlerRunnable implements Runnable {

        @Override
        public void run() {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateTypingStatus();
                }
            });
            typingNotificationHandler.postDelayed(this, 200);
        }

    }

    private class SetSendButtonEnabledStateTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            String content = s == null ? "" : String.valueOf(s);
            // The send button is enabled only when the text has at least one non-whitespace
            // character; the pattern matches empty or all-whitespace text.
            if (StringUtils.isEmpty(content) || content.matches("^\\s*$")) {
                sendButton.setEnabled(false);
            } else {
                sendButton.setEnabled(true);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private class UpdateRemainingCharactersCountTextWatcher implements TextWatcher {

        /**
         * Read once when the watcher is built, from the same resource as the input's length
         * filter.
         */
        private final int maxLength = getResources().getInteger(R.integer.max_message_length);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The counter appears at 90% of the limit and turns red above 99%; with a limit of 500
            // it shows "450/500" in grey from 450 characters and turns red from 496.
            if (editable.length() >= (maxLength * 0.9f)) {
                textLength.setText(String.format("%d/%d", editable.length(), maxLength));

                if (editable.length() > (maxLength * 0.99F)) {
                    textLength.setTextColor(getResources().getColor(R.color.red_800));
                } else {
                    textLength.setTextColor(getResources().getColor(R.color.grey_800));
                }
            } else {
                textLength.setText("");
            }

        }

    }

    private class SendTypingNotificationTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            long now = System.currentTimeMillis();
            // A notification goes out only when the previous keystroke was more than 2000 ms ago;
            // keys at t, t+500 and t+1800 send once, at t, and a key at t+4000 sends again.
            if (lastTypingTime + 2000 < now) {
                presenter.sendTypingNotification(threadId);
            }
            lastTypingTime = now;
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    private class EarlierServerMessagesReceivedCallback implements MessageRequestCallback
    {

        @Override
        public void onMessagesReceived(List<MessagingMessage> messages)
        {
            if (messages != null) {
                // Prepends and then re-sorts with AgeComparator so the list stays in date order,
                // which messageInThread depends on.
                threadContent.addAll(0, messages);
                Collections.sort(threadContent, new MessagingPresenterImpl.AgeComparator());
                presenter.markThreadAsRead(threadId);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefresh.setRefreshing(false);
                            if (messages.isEmpty()) {
                                Toast.makeText(getActivity(), R.string.messages_already_at_start, Toast.LENGTH_SHORT).show();
                            }
                            // Stay at roughly the same point in the list...
                            int firstVisible = chatContent.getFirstVisiblePosition();
                            chatListAdapter.notifyDataSetChanged();
                            // Moves the selection down by the number of rows prepended so the same
                            // message stays in view: first visible 3 with 20 loaded selects 23.
                            chatContent.setSelection(firstVisible + messages.size());
                        }
                    });
                }
            }
        }

        @Override
        public void onError(String message)
        {
            // Skips the UI work once the fragment is detached.
            if (getActivity() == null) return;
            swipeRefresh.setRefreshing(false);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Callbacks the host activity provides; the attach and detach calls mark when the fragment
     * holds a reference to the host.
     */
    public interface OnFragmentInteractionListener {

        void onMessageThreadFragmentAttached(MessageThreadFragment messageThreadFragment);

        void onMessageThreadFragmentDetached();

        void onThreadSummaryUpdated();

        void onMessageThreadDeleted();

    }

    private class HideKeyboardOnScrollUpListener implements AbsListView.OnScrollListener {
        /**
         * Approximate scroll offset, assuming all rows are as tall as the first visible one:
         * position 4 with height 100 and top -30 gives 430.
         */
        int getScrollY(AbsListView view) {
            View c = view.getChildAt(0);
            if (c == null) {
                return 0;
            }

            int firstVisiblePosition = view.getFirstVisiblePosition();
            int top = c.getTop();

            return -top + firstVisiblePosition * c.getHeight();
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The starting offset is taken only when a finger drag begins; any other scroll state
            // resets it to -1.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                scrollStartTop = getScrollY(view);
            } else {
                scrollStartTop = -1;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
            // Hides the keyboard once a drag has moved the content back by more than 10 px from
            // where it started: a start of 430 and a current 415 differ by 15.
            if ((scrollStartTop != -1) && (scrollStartTop - getScrollY(view) > 10)) {
                hideKeyboard();
            }
        }

    }

    /**
     * Result of one load: thread is null when the presenter has none, partners is null when the
     * query fails.
     */
    public static class MessageThreadLoaderData {
        public MessagingThread thread;
        public List<DisplayableChatMessage> messages;
        public List<Partner> partners;
    }

    /**
     * AsyncTaskLoader runs loadInBackground on a worker thread and hands the result to
     * onLoadFinished on the main thread.
     */
    public static class MessageThreadContentLoader extends AsyncTaskLoader<MessageThreadLoaderData> {

        private final String threadId;

        private boolean markThreadAsRead;

        private MessageThreadContentLoader(Context context, String threadId) {
            super(context);
            this.threadId = threadId;
        }

        public void setMarkThreadAsRead(boolean markThreadAsRead) {
            this.markThreadAsRead = markThreadAsRead;
        }

        @Override
        public MessageThreadLoaderData loadInBackground() {
            MessagingPresenter messagingPresenter = MessagingPresenterImpl.get();
            MessageThreadLoaderData data = new MessageThreadLoaderData();
            data.thread = messagingPresenter.getThread(threadId);
            data.messages = messagingPresenter.getThreadContent(threadId);
            try {
                // A failed partner query is logged and partners set to null; thread and messages
                // are still returned.
                data.partners = Daos.get(Partner.class).queryForAll();
            } catch (SQLException s) {
                s.printStackTrace();
                data.partners = null;
            }
            return data;
        }

    }

}
