/*
 * Callback interface that reports how many jobs a load produced.
 */
package com.drabelia.android.ui;

public interface JobsListLoadedCallback {
    void onJobsLoadedComplete(int count);
}
