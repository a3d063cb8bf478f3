/*
 * Hosts the messaging screens in one container and swaps between a thread list, one conversation
 * and a thread creation form; currentState records which of these is shown so that back, Up and
 * the menu can react to it. The fragments report back through the listener callbacks, and these
 * switch panes and ask the list fragment to reload. While resumed, the activity is registered on
 * the app bus and the presenter is set up; onPause undoes both and clears the active thread. After
 * recreation, the pane is worked out from fragment tags. A missing messaging permission or access
 * token finishes the activity.
 */
package com.drabelia.android.ui.messaging;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.service.NotificationState;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.events.SyncType;
import com.squareup.otto.Subscribe;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.ui.jobdetail.TabbedJobChild;
import com.drabelia.android.ui.messaging.model.CreateThreadData;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.CreateThreadAsyncTaskDialogFragment;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.Notifier;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.util.Collection;

import retrofit.RetrofitError;

public class MessagingActivity extends TrackedActionBarActivity implements MessageThreadFragment.OnFragmentInteractionListener, ThreadListFragment.OnThreadListFragmentInteractionListener, CreateThreadFragment.OnFragmentInteractionListener, CreateThreadAsyncTaskDialogFragment.OnAsyncTaskFragmentProgressListener, TabbedJobChild {

    /**
     * Intent extra for the job id; every reader here uses -1 as the default when it is absent.
     */
    public static final String EXTRA_JOB_ID = "MessagingActivity.jobId";
    public static final String EXTRA_CLEAR_NOTIFICATION = "clear_notification";
    /**
     * Tag under which the list fragment is committed, so it can be found again after recreation.
     */
    private static final String TAG_THREAD_LIST = "thread_list";

    /**
     * Set up in onResume and torn down in onPause, so calls on it are meant to run while the
     * activity is resumed.
     */
    private MessagingPresenter presenter = MessagingPresenterImpl.get();
    private ThreadListFragment threadListFragment;
    private CreateThreadFragment createThreadFragment;
    private MessageThreadFragment chatFragment;
    /**
     * Id of the thread on screen, or null while the list or the creation form is shown; it is not
     * restored after recreation.
     */
    private String currentChat = null;
    private String myName;
    private Long myId;

    /**
     * Starts as THREAD_LIST to match the pane onCreate commits on a fresh start.
     */
    private NavigationState currentState = NavigationState.THREAD_LIST;

    private enum NavigationState {
        THREAD_LIST,
        MESSAGE_THREAD,
        CREATE_THREAD
    }

    @BindView(R.id.messaging_container)
    ViewGroup messagingContainer;

    private PrefsHelper prefs;

    public static MessagingActivity newInstance(long jobId) {
        Bundle bundl = new Bundle();
        Arguments.putJobIds(bundl, jobId);
        return new MessagingActivity();
    }

    /**
     * The reload runs only while the list fragment is attached; when another pane has replaced it,
     * isAdded is false and nothing happens.
     */
    @Override
    public void onDataReloaded() {
        if (threadListFragment != null && threadListFragment.isAdded()) {
            threadListFragment.reloadData();
        }
    }

    /**
     * The message sync started in onCreate ends after the list has loaded: the list is loaded again.
     * A message sync is skipped while a full sync runs, so it is started again when that one ends.
     */
    @Subscribe
    public void onSyncFinished(SyncFinishedEvent event) {
        if (event.syncType == SyncType.FULL) SyncScheduler.scheduleMessageSync(getApplicationContext());
        // The event may be posted from a background thread, so the reload is handed to the UI
        // thread.
        runOnUiThread(this::onDataReloaded);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.bus().unregister(this);
        presenter.tearDown();
        // Only showMessageThread sets the active thread again; resuming does not, so it stays null
        // until a thread is opened.
        MessageThreadFragment.setActiveMessageThread(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.bus().register(this);
        // Users without the "messaging" permission are sent away. The bus is already registered at
        // this point, and onPause unregisters it when the finishing activity pauses.
        if (!prefs.getUserPermissions().contains("messaging")) {
            finish();
        } else {
            presentWarning();
            presenter.setup(this);
        }
    }

    /**
     * The warning shows on every resume until the user taps OK; closing the dialog any other way
     * leaves the flag false, so it appears again.
     */
    private void presentWarning() {
        final PrefsHelper prefs = new PrefsHelper(App.get());
        if (prefs.getMessageWarnFlag()) {
            return;
        }
        confirm_dialog(MessagingActivity.this, getString(R.string.message_warning_dialog_title),
                getString(R.string.message_warning_dialog_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.setMessageWarnFlag(true);
                    }
                });

    }

    /**
     * The dialog has only a positive button, so dcl runs only when OK is tapped.
     */
    public void confirm_dialog(Activity act, String title, String content, DialogInterface.OnClickListener dcl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle(title);
        builder.setMessage(content);
        builder.setPositiveButton(R.string.btn_ok, dcl);
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messaging);
        ButterKnife.bind(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.app_bar_layout), this);
        EdgeToEdgeHelper.applySystemBarInsets(findViewById(R.id.messaging_container));

        // A message sync starts on every create, including recreation; onSyncFinished reloads the
        // list when it ends.
        SyncScheduler.scheduleMessageSync(getApplicationContext());
        prefs = new PrefsHelper(this);
        // On recreation the fragment manager restores the fragments itself, so committing the list
        // again would stack a second copy.
        if (savedInstanceState == null) {
            threadListFragment = ThreadListFragment.newInstance(getIntent().getLongExtra(EXTRA_JOB_ID, -1), true);
            // Skips the transaction when the activity is already finishing.
            if (!isFinishing()) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.messaging_container, threadListFragment, TAG_THREAD_LIST)
                        .commit();
            }
        } else {
            // Returns null if the list pane had been replaced before recreation, because replace
            // removed it from the manager; showThreadList builds a new one in that case.
            threadListFragment = (ThreadListFragment) getSupportFragmentManager().findFragmentByTag(TAG_THREAD_LIST);
            restoreNavigationState();
        }
        ActionBar actionBar = getSupportActionBar();
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setTitle(R.string.title_activity_messaging);

        myName = prefs.getUserFullName();
        // myId is stamped as the creator on threads created from this screen.
        myId = prefs.getUserId();

        Notifier.cancelMessagingNotification(this);

        String token = prefs.getAccessToken();
        // Without a token the activity finishes. The rest of onCreate has already run, and the
        // activity closes after it returns.
        if (token == null) {
            finish();
        }
    }

    /**
     * Reuses the same list fragment instance when it exists, so replace puts the existing object
     * back instead of a fresh one.
     */
    private void showThreadList() {
        currentState = NavigationState.THREAD_LIST;
        currentChat = null;
        // Clear active thread when going back to list
        MessageThreadFragment.setActiveMessageThread(null);
        // The list fragment can be null if no fragment with its tag was found after recreation.
        // Then a new one is built the same way as on a fresh start.
        if (threadListFragment == null) {
            threadListFragment = ThreadListFragment.newInstance(getIntent().getLongExtra(EXTRA_JOB_ID, -1), true);
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.messaging_container, threadListFragment, TAG_THREAD_LIST)
                .commit();
        getSupportActionBar().setTitle(R.string.title_activity_messaging);
        // invalidateOptionsMenu rebuilds the menu, so the new message item follows currentState.
        invalidateOptionsMenu();
    }

    /**
     * A new conversation fragment is built on every call; its tag "conversation_pane" is the one
     * restoreNavigationState looks for.
     */
    private void showMessageThread(String threadId, boolean isNewThread) {
        currentState = NavigationState.MESSAGE_THREAD;
        currentChat = threadId;
        // The active thread is set before the pane is committed, so it is already in place when
        // the fragment starts.
        MessageThreadFragment.setActiveMessageThread(threadId);
        MessageThreadFragment messageThreadFragment = MessageThreadFragment.newInstance(threadId, isNewThread);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.messaging_container, messageThreadFragment, "conversation_pane")
                .commit();
        // The title comes from the presenter, which is set up in onResume.
        getSupportActionBar().setTitle(presenter.getThreadName(threadId));
        invalidateOptionsMenu();
    }

    private void showCreateThread(boolean showHeaderTag) {
        currentState = NavigationState.CREATE_THREAD;
        currentChat = null;
        // The fragment is kept in createThreadFragment so onBackPressed can offer it the back
        // press first; the job id extra decides which job the form is tied to.
        createThreadFragment = CreateThreadFragment.newInstance(getIntent().getLongExtra(EXTRA_JOB_ID, -1), showHeaderTag);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.messaging_container, createThreadFragment, "new_message_pane")
                .commit();
        getSupportActionBar().setTitle(getString(R.string.title_messaging_create_thread));
        invalidateOptionsMenu();
    }

    /**
     * Fragment tags decide the state. For example, an activity recreated while a conversation was
     * open finds "conversation_pane" and gets MESSAGE_THREAD, but currentChat stays null.
     */
    private void restoreNavigationState() {
        // Check which fragment is currently displayed
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag("conversation_pane");
        if (currentFragment != null) {
            currentState = NavigationState.MESSAGE_THREAD;
        } else {
            currentFragment = getSupportFragmentManager().findFragmentByTag("new_message_pane");
            if (currentFragment != null) {
                currentState = NavigationState.CREATE_THREAD;
            } else {
                currentState = NavigationState.THREAD_LIST;
            }
        }
        invalidateOptionsMenu();
    }

    /**
     * The first argument is passed on as the thread id, and the flag is passed on as isNewThread.
     */
    private void displayChat(String message, boolean addTypingNotification) {
        showMessageThread(message, addTypingNotification);
    }

    /**
     * The flag is passed on as the showHeaderTag argument of the creation form.
     */
    private void showNewMessagePane(boolean addTypingNotification) {
        showCreateThread(addTypingNotification);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the menu holds one copy of each item, whatever it held before.
        menu.clear();
        getMenuInflater().inflate(R.menu.messaging, menu);
        MenuItem addNewMessage = menu.findItem(R.id.action_new_message);
        if (addNewMessage != null) {
            // Hidden while the creation form is shown, so it cannot open a second form on top of
            // it.
            addNewMessage.setVisible(currentState != NavigationState.CREATE_THREAD);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_new_message) {
            showCreateThread(false);
            return true;
        }
        // Up uses the same path as back, so it leaves a conversation or form for the list before
        // it leaves the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The creation form may consume the back press itself, for example to step back inside the
        // form; only if it returns false does navigation change.
        if (createThreadFragment != null && createThreadFragment.handleBackPress()) {
            return;
        }
        // Example: from a conversation, back shows the list; a second back at the list falls
        // through to the default and closes the activity.
        switch (currentState) {
            case MESSAGE_THREAD:
            case CREATE_THREAD:
                // If we're in a thread or creating new thread, go back to thread list
                showThreadList();
                break;
            case THREAD_LIST:
            default:
                // If we're at thread list level, allow normal back behavior (exit activity)
                super.onBackPressed();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying "notification_type" count as a notification tap; the notified
        // message state is reset and the tap is logged.
        if (intent.hasExtra("notification_type")) {
            //called when we are in the task stack already
            NotificationState.clearNotifiedMessages();
            VWLog.logToAnswers(new VWCustomEvent("Messaging Clicked").putSource("Message Notification"), this);
        }
    }

    @Override
    public void onMessageThreadFragmentAttached(MessageThreadFragment fragment) {
        // Store reference to the attached fragment
        this.chatFragment = fragment;
    }

    @Override
    public void onMessageThreadFragmentDetached() {
        // Clear the fragment reference
        this.chatFragment = null;
    }

    /**
     * commit is carried out later on the main thread, so the reload below runs only if the list
     * fragment already counts as added at this point.
     */
    @Override
    public void onMessageThreadDeleted() {
        // Thread was deleted - go back to thread list
        showThreadList();
        if (threadListFragment != null && threadListFragment.isAdded()) {
            threadListFragment.reloadData();
        }
    }

    @Override
    public void onThreadSummaryUpdated() {
        // Thread summary was updated - refresh the thread list
        if (threadListFragment != null && threadListFragment.isAdded()) {
            threadListFragment.reloadData();
        }
    }

    @Override
    public void onThreadsDeleted(Collection<String> threadIds) {
        // Threads were deleted - update UI if current thread was deleted
        if (threadIds.contains(currentChat)) {
            currentChat = null;
        }
        if (threadListFragment != null && threadListFragment.isAdded()) {
            threadListFragment.reloadData();
        }
    }

    @Override
    public void onThreadSelected(String threadId) {
        showMessageThread(threadId, false);
    }

    @Override
    public void onJobHeaderTagDismissed() {
        // Clear the job ID extra and refresh the thread list
        getIntent().removeExtra(EXTRA_JOB_ID);
        if (threadListFragment != null && threadListFragment.isAdded()) {
            threadListFragment.reloadData();
        }
    }

    @Override
    public void onCreateThreadClicked() {
        showCreateThread(false);
    }

    @Override
    public void onCreateMessageThreadSuccess(MessagingThread messagingThread) {
        // The thread is marked as synced and stamped with the current user as creator before the
        // presenter stores it.
        messagingThread.setIsSynced(true);
        messagingThread.createdByUserId = myId;

        presenter.createThread(this, messagingThread);

        currentChat = messagingThread.id;

        // Reload thread list data to show the new thread
        if (threadListFragment != null && threadListFragment.isAdded()) {
            threadListFragment.reloadData();
        }

        // isNewThread is true here, unlike a thread picked from the list.
        showMessageThread(messagingThread.id, true);
    }

    @Override
    public void onCreateMessageThreadError(Exception exc) {
        // Server errors show the exception message inside the text; I/O failures get a network
        // message; anything else gets a general one. Every case also prints the stack trace.
        if (exc instanceof RetrofitError) {
            Toast.makeText(this, getResources().getString(R.string.messaging_create_thread_server_error, exc.getMessage()), Toast.LENGTH_LONG).show();
        } else if (exc instanceof IOException) {
            Toast.makeText(this, R.string.messaging_create_thread_network_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.messaging_create_thread_error, Toast.LENGTH_LONG).show();
        }
        exc.printStackTrace();
    }

    @Override
    public void onCreateThreadRequested(CreateThreadData data) {
        // Dropping the form reference means later back presses no longer consult it while the
        // create request runs in the dialog.
        createThreadFragment = null;
        CreateThreadAsyncTaskDialogFragment dialogFragment = CreateThreadAsyncTaskDialogFragment.getInstance(data);
        dialogFragment.show(getSupportFragmentManager(), "create_thread");
    }

    /**
     * A null jobId leaves the extra out, so readers fall back to -1 and the list is not tied to a
     * job.
     */
    public static Intent getIntent(Context context, Long jobId) {
        Intent intent = new Intent(context, MessagingActivity.class);
        if (jobId != null) {
            intent.putExtra(MessagingActivity.EXTRA_JOB_ID, jobId);
        }
        return intent;
    }

    /**
     * No action is taken for this callback here.
     */
    @Override
    public void onAcceptDeclineResult(boolean accept, Exception e, Long jobId) {

    }

    /**
     * Selecting or deselecting the tab takes no action here.
     */
    @Override
    public void onTabSelected() {

    }

    @Override
    public void onTabDeselected() {

    }
}
