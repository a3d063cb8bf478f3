/*
 * Shows one job as a set of swipeable tabs. Which tabs appear, and in what order, is decided once,
 * when the pager adapter is built, from the stored job and the user's permissions. The activity
 * keeps a lazily loaded copy of the job that tab fragments read through getJob. It clears that
 * copy when a sync finishes or a child asks for a reload, and it tells each created child about
 * reloads, tab changes and accept/decline results. Callers address tabs by fixed codes 0 to 8,
 * which switchTab turns into the current page position by finding the tab's title in titles. The
 * messaging tab behaves as a small stack: callbacks swap the fragment on top and call
 * notifyDataSetChanged, so the adapter hands the pager the new top fragment in place of the old
 * one.
 */
package com.drabelia.android.ui.jobdetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.MessagingThread;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.ui.AcceptDeclineTaskFragment;
import com.drabelia.android.ui.HazardsDisabledFragment;
import com.drabelia.android.ui.HazardsFragment;
import com.drabelia.android.ui.PausableViewPager;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.messaging.CreateThreadFragment;
import com.drabelia.android.ui.messaging.MessageThreadFragment;
import com.drabelia.android.ui.messaging.ThreadListFragment;
import com.drabelia.android.ui.messaging.model.CreateThreadData;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.CreateThreadAsyncTaskDialogFragment;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.VWLog;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

public class JobDetailsActivity extends TrackedActionBarActivity implements TabbedJobParent,
        ReassignTaskFragment.Callbacks,
        AcceptDeclineTaskFragment.Callbacks,
        ReasonForDeclineTaskFragment.Callbacks,
        ThreadListFragment.OnThreadListFragmentInteractionListener, MessageThreadFragment.OnFragmentInteractionListener, CreateThreadFragment.OnFragmentInteractionListener, CreateThreadAsyncTaskDialogFragment.OnAsyncTaskFragmentProgressListener {

    private static final String TAG = "JobDetailsActivity";

    /**
     * Built in onCreate. Its constructor fills titles, so nothing that looks up a tab position
     * works before it exists.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    @BindView(R.id.job_details_container) PausableViewPager mViewPager;

    /**
     * Linked to the pager in onCreate. It takes its labels from the adapter's getPageTitle, that
     * is, from titles.
     */
    @BindView(R.id.job_details_tab_layout) TabLayout tabLayout;

    /**
     * Page titles in page order. A title's index is its page position, and switchTab,
     * onBackPressed and getItem all find tabs by searching this list for a string resource.
     */
    private List<String> titles = new ArrayList<>(7);
    /**
     * Tab fragments already created, keyed by page position. getItem fills it on first request and
     * reuses the entry afterwards. For the messaging tab the entry stays the thread list created
     * there, even after another fragment has been put on top.
     */
    private Map<Integer, TabbedJobChild> children = new HashMap<>(7);
    /**
     * Position of the last selected page, used to send onTabDeselected to the right child. It
     * starts at -1, so the first selection deselects nothing.
     */
    private int selectedTab = -1;
    /**
     * Set once getJob has warned that the job is gone, so several children calling getJob do not
     * each show the toast and call finish again.
     */
    private boolean hasShownJobRemovedToast = false;

    private long jobId;
    private String launchString;
    private boolean isQuote;
    private Set<String> permissions;
    /**
     * Cached job, loaded by getJob and set back to null by notifyDataShouldReload. It stays null
     * until some caller asks for it.
     */
    private Job job;

    /**
     * True between onStart and onStop of the most recently started or stopped instance. It is
     * static, so it is shared by all instances.
     */
    public static boolean active = false;

    /**
     * Used as the pager's offscreen limit, so up to seven pages on each side of the current one
     * are kept alive rather than destroyed.
     */
    public static final int PAGE_COUNT = 7;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);
        // Keeps the soft keyboard closed when the screen opens, even though some tabs contain text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ButterKnife.bind(this);

        // All four values come from the intent extras written by newIntent. The adapter
        // constructor below reads jobId, isQuote and permissions, so they must be set before it
        // runs.
        this.jobId = Arguments.getJobId(getIntent());
        this.isQuote = Arguments.isJobQuote(getIntent().getExtras());
        this.launchString = Arguments.getLaunchString(getIntent());
        this.permissions = App.permissions();
        // Only posts a delayed task, so the tab lookup it does runs after onCreate has built the
        // adapter and filled titles.
        handleLaunchString();

        // Setup edge-to-edge
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.job_details_appbar), this);

        // Apply bottom insets to the ViewPager
        EdgeToEdgeHelper.applyBottomInsets(mViewPager, true, getResources().getDimensionPixelSize(R.dimen.view_inset));

        VWLog.i(TAG, String.format("JobDetailsActivity jobId %d", jobId));

        // Create the adapter that will return a fragment for each of the
        // tabs of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The number of tabs ranges from four to nine, depending on what the adapter constructor
        // adds.
        mViewPager.setOffscreenPageLimit(PAGE_COUNT);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                VWLog.i(TAG, "Page selected: %d, previous page: %d", position, selectedTab);
                for (int i = 0; i < children.size(); i++) {
                    TabbedJobChild child = children.get(i);
                    if (child != null) {
                        if (i == position) {
                            child.onTabSelected();
                        }
                        if (i == selectedTab) {
                            child.onTabDeselected();
                        }
                    }
                }

                // Must be updated after the loop, because the loop uses the old value to find the
                // page being left.
                selectedTab = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Has to come after setAdapter, since the tabs are created from the adapter's page count
        // and titles.
        tabLayout.setupWithViewPager(mViewPager);
    }

    /**
     * Turns the launch string from the intent into a tab code for switchTab: "details" is 0,
     * "fields" is 2, "invoice" is 3 and "hazards" is 5. A null or unrecognised string leaves the
     * pager on its first page.
     */
    private void handleLaunchString() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (launchString != null) {
                    if (launchString.equals("details")) {
                        switchTab(0);
                    } else if (launchString.equals("fields")) {
                        switchTab(2);
                    } else if (launchString.equals("invoice")) {
                        switchTab(3);
                    } else if (launchString.equals("hazards")) {
                        switchTab(5);
                    }
                }
            }
        }, 400L);
    }

    /**
     * Stops the PausableViewPager from reacting to page changes while a child needs the screen to
     * stay still. enableViewPager undoes this.
     */
    public void disableViewPager() {
        mViewPager.setPaused(true);
    }

    public void enableViewPager() {
        mViewPager.setPaused(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_job_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getSelectedTab() == titles.indexOf(getString(R.string.job_tab_messaging)) && mSectionsPagerAdapter.mTopMessagingFragment instanceof MessageThreadFragment) {
            // Removes the conversation and puts the thread list kept in children back on top.
            // notifyDataSetChanged then makes getItemPosition report the conversation as gone, so
            // the pager asks getItem again and gets the list.
            getSupportFragmentManager().beginTransaction().remove(mSectionsPagerAdapter.mTopMessagingFragment).commit();
            TabbedJobChild child = children.get(getSelectedTab());
            if (child instanceof Fragment) {
                mSectionsPagerAdapter.mTopMessagingFragment = (Fragment) child;
                mSectionsPagerAdapter.notifyDataSetChanged();
            }
        } else if (getSelectedTab()!= 0) {
            switchTab(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void dismiss() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        active = true;
        // Sync events reach onSyncCompleted only while the activity is registered, between onStart
        // and onStop. Events posted while it is stopped are not received.
        App.bus().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        active = false;
        App.bus().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the cached job from the database. Nothing is read until getJob has loaded
        // it.
        if (job != null) {
            VWLog.i(TAG, "Refreshing job");
            try {
                Daos.get(Job.class).refresh(job);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void switchTab(int tab) {
        int targetTab = -1;

        if (tab == 0) {
            targetTab = 0;
        } else if (tab == 1) {
            targetTab = titles.indexOf(getString(R.string.job_tab_steps));
        } else if (tab == 2) {
            targetTab = titles.indexOf(getString(R.string.job_tab_fields));
        } else if (tab == 3) {
            targetTab = titles.indexOf(getString(R.string.job_tab_invoice));
        } else if (tab == 4) {
            targetTab = titles.indexOf(getString(R.string.job_tab_messaging));
        } else if (tab == 5) {
            targetTab = titles.indexOf(getString(R.string.job_tab_health_and_safety));
        } else if (tab == 6) {
            targetTab = titles.indexOf(getString(R.string.job_tab_notes));
        } else if (tab == 7) {
            targetTab = titles.indexOf(getString(R.string.job_tab_map));
        } else if (tab == 8) {
            targetTab = titles.indexOf(getString(R.string.job_tab_packaging));
        }

        final int finalTargetTab = targetTab;
        if (finalTargetTab > -1) {
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting the change, even with zero delay, runs it after the code now running on the
            // main thread, such as a caller still in the middle of creating fragments.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(finalTargetTab, true);
                }
            }, 0);
        }
    }

    @Override
    public int getSelectedTab() {
        return mViewPager.getCurrentItem();
    }

    @Override
    public Job getJob() {
        if (this.job == null) {
            VWLog.i(TAG, "Loading job from db");
            try {
                this.job = Daos.get(Job.class)
                        .queryForId(Arguments.getJobId(getIntent()));
            } catch (SQLException e) {
                e.printStackTrace();
            }

            if (this.job == null && !this.hasShownJobRemovedToast) {
                Toast.makeText(JobDetailsActivity.this, R.string.job_no_longer_assigned, Toast.LENGTH_LONG).show();
                this.hasShownJobRemovedToast = true;
                finish();
            }
        }

        return this.job;
    }

    @Override
    public void notifyDataShouldReload() {
        // Clearing the cache makes the next getJob call read fresh data. Children that are told
        // about the reload and then call getJob get the new copy.
        this.job = null;

        for (TabbedJobChild child : children.values()) {
            child.onDataReloaded();
        }
    }

    @Subscribe
    public void onSyncCompleted(SyncFinishedEvent event) {
        JobDetailsActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                JobDetailsActivity.this.notifyDataShouldReload();
            }
        });
    }

    @Override
    public void onReassignFinished(Exception e) {
        ReassignTaskFragment fragment = (ReassignTaskFragment)getSupportFragmentManager().findFragmentByTag("reassign_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        if (e == null) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(true).setTitle(R.string.reassign_error_title);

            if (e instanceof IOException) {
                builder.setMessage(R.string.error_no_connection);
            } else if (e instanceof RetrofitError) {
                builder.setMessage(HttpUtil.getErrorMessage((RetrofitError) e));
            } else {
                builder.setMessage(R.string.reassign_unknown_error);
            }

            builder.create().show();
        }
    }

    @Override
    public void onDeclineFinished(Exception e) {
        ReasonForDeclineTaskFragment fragment = (ReasonForDeclineTaskFragment)getSupportFragmentManager().findFragmentByTag("reason_for_decline_fragment");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        if (e == null) {
            finish();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(true).setTitle(R.string.reassign_error_title);

            if (e instanceof IOException) {
                builder.setMessage(R.string.error_no_connection);
            } else if (e instanceof RetrofitError) {
                builder.setMessage(HttpUtil.getErrorMessage((RetrofitError) e));
            } else {
                builder.setMessage(R.string.reassign_unknown_error);
            }

            builder.create().show();
        }
    }

    /**
     * Builds the intent whose extras onCreate reads back: job id, quote flag, and the launch
     * string that picks the first tab.
     */
    public static Intent newIntent(Context context, Long jobId, boolean isQuote, String launch_string) {
        Intent intent = new Intent(context, JobDetailsActivity.class);
        Arguments.putJobIds(intent, jobId);
        Arguments.putJobIsQuote(intent, isQuote);

        Arguments.putJobLaunchString(intent, launch_string);

        return intent;
    }

    @Override
    public void onAcceptDeclineResult(boolean wasAccepted, Exception e, Long jobId) {
        AcceptDeclineTaskFragment fragment = (AcceptDeclineTaskFragment)getSupportFragmentManager().findFragmentByTag("AcceptDeclineJobDetailsTask");
        if (fragment != null) {
            // The result can arrive after the activity's state has been saved, where a plain
            // commit would throw an exception.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }

        try {
            Daos.get(Job.class).refresh(job);
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Forward the result to all of the children
        for (TabbedJobChild child : children.values()) {
            child.onAcceptDeclineResult(wasAccepted, e, jobId);
        }
    }

    @Override
    public void onThreadSelected(String threadId) {
        displayChat(threadId, false);
    }

    /**
     * Puts a conversation on top of the messaging tab. The fragment that was on top is removed,
     * and notifyDataSetChanged leads getItemPosition to return POSITION_NONE for it, so the pager
     * calls getItem and shows the new conversation. popEnter is passed to the new fragment.
     */
    private void displayChat(String threadId, boolean popEnter) {
        MessageThreadFragment.setActiveMessageThread(threadId);
        Fragment fragment = MessageThreadFragment.newInstance(threadId, popEnter);
        getSupportFragmentManager().beginTransaction().remove(mSectionsPagerAdapter.mTopMessagingFragment).commit();
        mSectionsPagerAdapter.mTopMessagingFragment = fragment;
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onThreadSummaryUpdated() {
        //NOOP
    }

    @Override
    public void onThreadsDeleted(Collection<String> deletedThreadIds) {

    }

    @Override
    public void onCreateThreadClicked() {
        // Shows the new-thread form in the messaging tab in the same way displayChat shows a
        // conversation.
        Fragment fragment = CreateThreadFragment.newInstance(jobId, false);
        getSupportFragmentManager().beginTransaction().remove(mSectionsPagerAdapter.mTopMessagingFragment).commit();
        mSectionsPagerAdapter.mTopMessagingFragment = fragment;
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onJobHeaderTagDismissed() {

    }

    public void navigateBackToThreadList() {
        // Puts a new thread list on top of the messaging tab, replacing a conversation or the
        // new-thread form.
        Fragment fragment = ThreadListFragment.newInstance(jobId, false, true);
        getSupportFragmentManager().beginTransaction().remove(mSectionsPagerAdapter.mTopMessagingFragment).commit();
        mSectionsPagerAdapter.mTopMessagingFragment = fragment;
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageThreadDeleted() {
        // After a conversation is deleted, a new thread list takes its place on the messaging tab,
        // as in navigateBackToThreadList.
        Fragment fragment = ThreadListFragment.newInstance(jobId, false, true);
        getSupportFragmentManager().beginTransaction().remove(mSectionsPagerAdapter.mTopMessagingFragment).commit();
        mSectionsPagerAdapter.mTopMessagingFragment = fragment;
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Override
    public void onMessageThreadFragmentAttached(MessageThreadFragment fragment) {

    }

    @Override
    public void onMessageThreadFragmentDetached() {

    }

    @Override
    public void onCreateThreadRequested(CreateThreadData createThreadData) {
        // The dialog fragment creates the thread and reports back through
        // onCreateMessageThreadSuccess or onCreateMessageThreadError.
        CreateThreadAsyncTaskDialogFragment.getInstance(createThreadData).show(getSupportFragmentManager(), "create_thread");
    }

    @Override
    public void onCreateMessageThreadSuccess(MessagingThread createdThread) {
        // A new thread list goes on top first, then displayChat immediately replaces it with the
        // new conversation.
        createdThread.setIsSynced(true);
        Fragment fragment = (Fragment) ThreadListFragment.newInstance(jobId, false, true);
        getSupportFragmentManager().beginTransaction().remove(mSectionsPagerAdapter.mTopMessagingFragment).commit();
        mSectionsPagerAdapter.mTopMessagingFragment = fragment;
        mSectionsPagerAdapter.notifyDataSetChanged();
        displayChat(createdThread.id, true);
    }

    @Override
    public void onCreateMessageThreadError(Exception ex) {
        // The toast text depends on the exception type: a RetrofitError includes the server's
        // message, an IOException means there is no network, and anything else gives a general
        // failure text.
        if (ex instanceof RetrofitError) {
            Toast.makeText(this, getResources().getString(R.string.messaging_create_thread_server_error, ex.getMessage()), Toast.LENGTH_LONG).show();
        } else if (ex instanceof IOException) {
            Toast.makeText(this, R.string.messaging_create_thread_network_error, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.messaging_create_thread_error, Toast.LENGTH_LONG).show();
        }

        ex.printStackTrace();
    }

    /**
     * An inner class, so it reads and writes the activity's titles and children and uses its
     * jobId, isQuote and permissions. It works with page positions, while the activity's callbacks
     * use tab codes. mTopMessagingFragment is the fragment currently shown on the messaging tab.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        private Fragment mTopMessagingFragment;

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Details and steps always come first, and notes and map always come last. The tabs in
            // between depend on the stored job and on permissions. For example, a non-quote job
            // with custom fields, no invoice and only the messaging permission gets [details,
            // steps, fields, messaging, notes, map]. If the job is missing or the query fails,
            // only the four fixed tabs are shown.
            titles.add(getString(R.string.job_tab_details));
            titles.add(getString(R.string.job_tab_steps));

            try {
                // Reads the job directly instead of through getJob, so building the tabs does not
                // fill the activity's cache or show the job-removed toast.
                Job job = Daos.get(Job.class)
                        .queryForId(jobId);

                if (job != null) {
                    if (!job.custom_fields.isEmpty()) {
                        titles.add(getString(R.string.job_tab_fields));
                    }

                    if (permissions.contains("mobile_invoice")) {
                        // A quote always gets the quote tab. Any other job gets an invoice tab
                        // only if it has an invoice.
                        if (isQuote) {
                            titles.add(getString(R.string.job_tab_quote));
                        } else if (job.invoice != null) {
                            titles.add(getString(R.string.job_tab_invoice));
                        }
                    }

                    if (permissions.contains("messaging")) {
                        titles.add(getString(R.string.job_tab_messaging));
                    }

                    if (permissions.contains("mobile_health_and_safety_enabled")) {
                        if (job.getHazardsCount() > 0 || job.canAddHazards()) {
                            titles.add(getString(R.string.job_tab_health_and_safety));
                        }
                    }

                    if (job.packaging != null && job.packaging.packaging_lines != null && !job.packaging.packaging_lines.isEmpty()) {
                        titles.add(getString(R.string.job_tab_packaging));
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }

            titles.add(getString(R.string.job_tab_notes));

            titles.add(getString(R.string.job_tab_map));
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (children.get(position) == null) {
                if (getString(R.string.job_tab_details).equals(titles.get(position))) {
                    children.put(position, JobDetailsFragment.newInstance(jobId));
                } else if (getString(R.string.job_tab_notes).equals(titles.get(position))) {
                    children.put(position, JobNotesFragment.newInstance(jobId));
                } else if (getString(R.string.job_tab_steps).equals(titles.get(position))) {
                    children.put(position, JobStepsFragment.newInstance(jobId));
                }else if (getString(R.string.job_tab_messaging).equals(titles.get(position))) {
                    Fragment fragment = ThreadListFragment.newInstance(jobId, false, true);
                    children.put(position, (TabbedJobChild) fragment);
                    if (mTopMessagingFragment == null && fragment instanceof Fragment) {
                        mTopMessagingFragment = fragment;
                    }
                } else if (getString(R.string.job_tab_health_and_safety).equals(titles.get(position))) {
                    Job job = JobDetailsActivity.this.getJob();

                    if (job != null && job.canAddHazards()) {
                        children.put(position, HazardsFragment.newInstance(jobId));
                    } else {
                        children.put(position, HazardsDisabledFragment.newInstance(jobId));
                    }
                } else if (getString(R.string.job_tab_fields).equals(titles.get(position))) {
                    children.put(position, CustomFieldsFragment.newInstance(jobId));
                } else if (getString(R.string.job_tab_invoice).equals(titles.get(position)) || getString(R.string.job_tab_quote).equals(titles.get(position))) {
                    children.put(position, JobInvoiceFragment.newInstance(jobId, isQuote));
                } else if (getString(R.string.job_tab_map).equals(titles.get(position))) {
                    children.put(position, MapTabFragment.newInstance(jobId));
                } else if (getString(R.string.job_tab_packaging).equals(titles.get(position))) {
                    children.put(position, PackagingFragment.newInstance(jobId));
                } else {
                    throw new IllegalArgumentException("Invalid tab position");
                }
            }

            Fragment fragment = (Fragment) children.get(position);
            if (getString(R.string.job_tab_messaging).equals(titles.get(position))) {

                // return the top fragment on the stack
                return mTopMessagingFragment;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            if (object instanceof ThreadListFragment && (mTopMessagingFragment instanceof MessageThreadFragment || mTopMessagingFragment instanceof CreateThreadFragment)) {

                // Have the ViewPager instantiate a new item so we are forced to call getItem() and get the top Messaging fragment from the stack
                return POSITION_NONE;
            }

            if (object instanceof MessageThreadFragment && (mTopMessagingFragment instanceof ThreadListFragment || mTopMessagingFragment instanceof CreateThreadFragment)) {

                // Have the ViewPager instantiate a new item so we are forced to call getItem() and get the top Messaging fragment from the stack
                return POSITION_NONE;
            }

            if (object instanceof CreateThreadFragment && (mTopMessagingFragment instanceof ThreadListFragment || mTopMessagingFragment instanceof MessageThreadFragment)) {

                // Have the ViewPager instantiate a new item so we are forced to call getItem() and get the top Messaging fragment from the stack
                return POSITION_NONE;
            }
            return POSITION_UNCHANGED;
        }

        @Override
        public int getCount() {
            // Follows titles, so the page count is fixed when this adapter is built and does not
            // change during the activity's life.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
