/*
 * Contract for a screen that hosts a job's tabs, letting child views read the job, request a
 * reload, close the screen and move between tabs.
 */
package com.drabelia.android.ui.jobdetail;

import com.drabelia.android.model.Job;

public interface TabbedJobParent {

    /**
     * Tab indices passed to switchTab and returned by getSelectedTab.
     */
    public final static int TAB_DETAILS = 0;
    public final static int TAB_STEPS = 1;
    public final static int TAB_FIELDS = 2;
    public final static int TAB_INVOICE = 3;
    public final static int TAB_MESSAGING = 4;
    public final static int TAB_HAZARDS = 5;
    public final static int TAB_NOTES = 6;
    public final static int TAB_MAP = 7;
    public final static int TAB_PACKAGING = 8;

    Job getJob();

    void notifyDataShouldReload();

    void dismiss();

    void switchTab(int tab);

    int getSelectedTab();
}
