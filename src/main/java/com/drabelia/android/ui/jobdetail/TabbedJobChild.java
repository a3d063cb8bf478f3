package com.drabelia.android.ui.jobdetail;

/**
 * A page of the job details pager (or a screen standing in for one). The host, a
 * {@link TabbedJobParent}, tells each child when its tab is shown or left, when the job has been
 * reloaded, and how an accept/decline finished.
 */
public interface TabbedJobChild {

    void onTabSelected();

    void onTabDeselected();

    /**
     * The host has reloaded the job from the database; the child refreshes what it shows.
     */
    void onDataReloaded();

    /**
     * The same call as AcceptDeclineTaskFragment.Callbacks: e is null on success.
     */
    void onAcceptDeclineResult(boolean accepted, Exception e, Long jobId);
}
