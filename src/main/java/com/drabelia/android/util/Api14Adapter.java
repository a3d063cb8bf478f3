/*
 * The API 14 level of the adapter chain. It adds a real menu-key check and per-thread
 * traffic-stats tagging.
 */
package com.drabelia.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.TrafficStats;
import android.view.ViewConfiguration;

public class Api14Adapter extends Api12Adapter {

    @Override
    @SuppressLint("NewApi")
    public boolean hasMenuKey(Context context) {
        // Asks the device configuration whether a hardware menu key exists, replacing the fixed
        // false from Api11Adapter.
        return ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    @Override
    @SuppressLint("NewApi")
    public void clearTrafficStatsTag() {
        // Traffic-stats tags apply to sockets opened by the calling thread. Clearing the tag stops
        // it from being attached to later traffic on that thread.
        TrafficStats.clearThreadStatsTag();
    }

    @Override
    @SuppressLint("NewApi")
    public void setTrafficStatsTag(int tag) {
        TrafficStats.setThreadStatsTag(tag);
    }
}
