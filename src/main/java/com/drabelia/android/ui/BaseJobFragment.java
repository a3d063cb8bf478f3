/*
 * Holds a job list fragment's regular and offline jobs, each as a list and as a map keyed by id.
 * The parent activity supplies the initial JobLists and handles accept, decline and unpause. Bus
 * events keep the regular jobs current, but only between onResume and onPause, so events posted
 * while paused are missed. Permissions are read at creation and re-read when the user_permissions
 * preference changes. After each change a subclass hook runs.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobLists;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.ui.events.JobCreatedEvent;
import com.drabelia.android.ui.events.JobDeletedEvent;
import com.drabelia.android.ui.events.JobUpdatedEvent;
import com.drabelia.android.util.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for the job list fragments. This provides a subscription for the job events and
 * maintains the data for the list of jobs.
 */
@SuppressWarnings({"IfCanBeSwitch", "java:S3398", "java:S1192"})
public abstract class BaseJobFragment extends BaseFragment
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    // jobs and jobMap must hold the same jobs. Every event handler updates both, and onJobsLoaded
    // rebuilds the map from the list.
    private List<Job> jobs = new ArrayList<>();
    private Map<Long, Job> jobMap = new HashMap<>();
    // Offline jobs are keyed by NewJob.id, not _id. Only onJobsLoaded sets them; the bus events
    // change regular jobs alone.
    private List<NewJob> offlineJobs = new ArrayList<>();
    private Map<Long, NewJob> offlineJobMap = new HashMap<>();
    private JobListParent parent;
    public Set<String> permissions;

    public List<Job> getJobs() { return jobs; }
    public Job getJob(long _id) { return jobMap.get(_id); }

    public List<NewJob> getMyOfflineJobs() { return offlineJobs; }
    public NewJob getOfflineJob(long _id) { return offlineJobMap.get(_id); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final PrefsHelper prefs = App.prefs();
        permissions = prefs.getUserPermissions();
        // Registered here and unregistered in onDestroy, so the listener lasts as long as the
        // fragment instance, not its view.
        final SharedPreferences sharedPrefs =
                PreferenceManager.getDefaultSharedPreferences(getActivity());
        sharedPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    public abstract void onFilterChanged();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A placeholder view showing a fixed string; subclasses can replace it by overriding this
        // method.
        final TextView textView = new TextView(getActivity());
        textView.setText(R.string.hello_blank_fragment);
        return textView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent is set in onAttach, which runs before this call, so getParent is non-null
        // here.
        onJobsLoaded(this.getParent().getJobs(), true);
    }

    @Override
    public void onPause() {
        super.onPause();
        App.bus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.bus().register(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement JobListParent fails as soon as it attaches, not at first
        // use.
        try {
            this.parent = (JobListParent) context;
        } catch (ClassCastException e) {
            throw new RuntimeException("Parent activity must implement JobListParent!");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.parent = null;
    }

    boolean hasPermission(String permission) {
        return this.permissions.contains(permission);
    }

    @Subscribe void baseOnJobCreated(final JobCreatedEvent event) {
        // Otto calls subscribers on the posting thread, so the change moves to the main thread. A
        // job whose id is already present gets a second list entry, while the map keeps only the
        // newest.
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                jobs.add(event.getJob());
                jobMap.put(event.getJob()._id, event.getJob());
                onJobCreated();
            }
        });
    }
    public abstract void onJobCreated();

    @Subscribe void baseOnJobUpdated(final JobUpdatedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // remove and re-add
                final Job old = jobMap.get(event.getJob()._id);
                jobs.remove(old);

                jobs.add(event.getJob());
                jobMap.put(event.getJob()._id, event.getJob());
                onJobUpdated();
            }
        });
    }
    public abstract void onJobUpdated();

    @Subscribe void baseOnJobDeleted(final JobDeletedEvent event) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // For an unknown id old is null, and onJobDeleted still runs.
                final Job old = jobMap.get(event.getJobId());
                jobs.remove(old);
                jobMap.remove(event.getJobId());
                onJobDeleted();
            }
        });
    }
    public abstract void onJobDeleted();

    abstract protected void onPermissionsChanged();

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Other keys in the same preference file are ignored.
        if ("user_permissions".equals(key)) {
            this.permissions = App.prefs().getUserPermissions();
            onPermissionsChanged();
        }
    }

    public interface JobListParent {
        void acceptClicked(Long jobId);
        void declineClicked(Long jobId);
        void unPauseClicked(Job job);
        JobLists getJobs();
    }

    void onJobsLoaded(JobLists jobLists, boolean isCacheData) {
        // The list is the JobLists' own object, not a copy, so later event adds and removes also
        // change the parent's list. If two jobs share an id, the later one wins in the map.
        jobs = jobLists.jobs;
        jobMap.clear();
        for (Job job : jobs) {
            jobMap.put(job._id, job);
        }

        offlineJobs = jobLists.newJobs;
        offlineJobMap.clear();
        for (NewJob job : offlineJobs) {
            offlineJobMap.put(job.id, job);
        }
    }

    protected JobListParent getParent() { return this.parent; }
}
