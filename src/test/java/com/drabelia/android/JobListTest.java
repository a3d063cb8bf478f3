package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.CannedResponse;
import com.drabelia.android.ui.JobListFragment2;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.adapter.JobRecyclerAdapter;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.Set;
import java.util.TreeSet;

/** The job list: its date tabs and pull-to-refresh. */
public class JobListTest extends AppRun {
    static final String STEAM = "Steam wand leaking", NOISY = "Compressor noisy", HOIST = "Deliver hoist parts",
            QUOTE = "Quote: replace hoist", FILTER = "Filter change";

    MainActivity main;

    @Test
    public void tabsFilterTheJobsByDate() {
        showAlexsJobs();
        // all / today (and what is overdue) / tomorrow / the next 7 days
        String[][] expected = {
                {STEAM, NOISY, HOIST, QUOTE, FILTER}, {FILTER, STEAM, NOISY}, {HOIST}, {STEAM, NOISY, HOIST, QUOTE}};
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        for (int tab : new int[] {1, 2, 3, 0}) {
            tabs.getTabAt(tab).select();
            Set<String> want = new TreeSet<>(Set.of(expected[tab]));
            waitFor("tab " + tab + " to show " + want, () -> labels(main).equals(want));
            assertEquals(tab, App.prefs().getTimeFilter());
        }
    }

    @Test
    public void pullToRefreshFetchesANewJob() throws Exception {
        showAlexsJobs();
        long shown = System.currentTimeMillis();
        SwipeRefreshLayout swipe = list(main).getView().findViewById(R.id.swipe_refresh_layout);
        waitFor("the first sync to end", () -> !SyncState.isSyncRunning() && !swipe.isRefreshing());
        // The app takes at most one sync request every 4 s (SyncScheduler); a user pulls after that.
        Thread.sleep(Math.max(0, shown + 4100 - System.currentTimeMillis()));

        JsonObject job = new JsonObject();
        job.addProperty("user_id", 11);
        job.addProperty("label_1", "Replace door seal");
        job.addProperty("planned_start_at", LocalDate.now() + "T16:00:00");
        server.addJob(job);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();

        waitFor("the new job in the list", () -> labels(main).contains("Replace door seal"));
        waitFor("the spinner to stop", () -> !swipe.isRefreshing());
    }

    /** A row's Decline with a reason; a decline the server refuses says so and leaves the row's buttons. */
    @Test
    public void declinesWithAReasonFromARow() throws Exception {
        showAlexsJobs();
        waitFor("the first sync to end", () -> !SyncState.isSyncRunning() && reasonsStored());
        JsonObject firstStep = server.job(1002).getAsJsonArray("steps").get(0).getAsJsonObject();
        firstStep.addProperty("completed_at", "2020-01-01T10:00:00"); // started elsewhere: the server refuses
        declineWithReason(NOISY, "Not qualified for this job");
        waitFor("the failure said", () -> Screens.text(main).contains(main.getString(R.string.job_decline_failed)));
        assertEquals(android.view.View.VISIBLE, row(NOISY).binding.jobRowAcceptDeclineContainer.getVisibility());

        firstStep.remove("completed_at");
        declineWithReason(NOISY, "Not qualified for this job");
        waitFor("the decline said", () -> Screens.text(main).contains(main.getString(R.string.job_declined)));
        waitFor("the job gone from the list", () -> row(NOISY) == null);
        assertEquals("declined", server.job(1002).get("confirmation").getAsString());
        assertNull("the task is done", main.getSupportFragmentManager().findFragmentByTag("reason_for_decline_fragment"));
    }

    static boolean reasonsStored() {
        try {
            return Daos.get(CannedResponse.class).countOf() > 0;
        } catch (java.sql.SQLException e) {
            throw new AssertionError(e);
        }
    }

    void declineWithReason(String label, String reason) {
        row(label).binding.jobRowDeclineButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView reasons = main.getSupportFragmentManager().findFragmentByTag("reason_for_decline_fragment").getView().findViewById(R.id.decline_select_reason_list);
        for (int i = 0; i < reasons.getAdapter().getCount(); i++) {
            android.view.View row = reasons.getAdapter().getView(i, null, reasons);
            if (Screens.text(row).contains(reason)) reasons.performItemClick(row, i, reasons.getAdapter().getItemId(i));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    JobRecyclerAdapter.JobViewHolder row(String label) {
        RecyclerView view = list(main).getView().findViewById(R.id.job_list_recyclerview);
        Screens.text(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof JobRecyclerAdapter.JobViewHolder
                    && label.contentEquals(((JobRecyclerAdapter.JobViewHolder) holder).binding.jobRowLabel1.getText())) {
                return (JobRecyclerAdapter.JobViewHolder) holder;
            }
        }
        return null;
    }

    /** Logs in as Alex and waits until the list shows his five jobs. */
    void showAlexsJobs() {
        main = start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("Alex's jobs", () -> labels(main).size() == 5);
    }

    static JobListFragment2 list(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof JobListFragment2 && f.getView() != null) return (JobListFragment2) f;
        }
        return null;
    }

    /** The first labels of the job rows the list shows. */
    static Set<String> labels(MainActivity main) {
        Set<String> labels = new TreeSet<>();
        JobListFragment2 fragment = list(main);
        if (fragment == null) return labels;
        RecyclerView view = fragment.getView().findViewById(R.id.job_list_recyclerview);
        Screens.text(view);
        for (int i = 0; i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof JobRecyclerAdapter.JobViewHolder) {
                labels.add(((JobRecyclerAdapter.JobViewHolder) holder).binding.jobRowLabel1.getText().toString());
            }
        }
        return labels;
    }
}
