/*
 * Keeps reference-counted partial wake locks keyed by tag, so several callers can hold the CPU
 * awake under one tag until the last release. The count and lock maps are static and shared by
 * every instance; an instance only carries the PowerManager used to create locks. Screen-on
 * handling is separate and only sets a view flag from a stored preference.
 */
package com.drabelia.android.util;

import android.content.Context;
import android.os.PowerManager;
import android.view.View;

import com.drabelia.android.App;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class Wakelocks {
    private final PowerManager pm;

    private static ConcurrentMap<String, PowerManager.WakeLock> wakelocks = new ConcurrentHashMap<>();
    private static ConcurrentMap<String, Integer> wakelockCounts = new ConcurrentHashMap<>();

    public Wakelocks(Context ctx) {
        pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
    }

    // reference-counted per tag; only the first acquire takes the wake lock
    public void acquire(String tag) {
        if (wakelockCounts.containsKey(tag)) {
            wakelockCounts.put(tag, wakelockCounts.get(tag) + 1);
        } else {
            final PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
            wakelock.acquire();
            wakelockCounts.put(tag, 1);
            wakelocks.put(tag, wakelock);
        }
    }

    /**
     * Two acquires of "sync" then one release leave the count at 1 and the lock held; the second
     * release removes the tag and releases the lock, and unknown tags are ignored.
     */
    public void release(String tag) {
        if (wakelockCounts.containsKey(tag)) {
            wakelockCounts.put(tag, wakelockCounts.get(tag) - 1);

            if (wakelockCounts.get(tag) == 0) {
                wakelockCounts.remove(tag);
                final PowerManager.WakeLock wakelock = wakelocks.remove(tag);
                if (wakelock != null && wakelock.isHeld()) {
                    wakelock.release();
                }
            }
        }
    }

    public static void applyOnViewIfNeeded(View view) {
        final boolean preventSleepEnabled = App.prefs().getPreventSleepEnabled();
        view.setKeepScreenOn(preventSleepEnabled);
    }

}
