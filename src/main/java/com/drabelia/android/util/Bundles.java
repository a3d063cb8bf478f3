package com.drabelia.android.util;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helper class providing utility methods to save and restore data using Bundles.
 */
public class Bundles {
    /**
     * Puts a list of Longs into the saved instance state utilizing a {@code long[]}.
     */
    public static void putLongList(String key, List<Long> longs, Bundle bundle) {
        // A null list writes nothing, so getLongList later returns null for that key.
        if (longs != null) {
            long[] savedIds = new long[longs.size()];
            for (int i = 0; i < longs.size(); i++) {
                // Unboxing a null element throws NullPointerException.
                savedIds[i] = longs.get(i);
            }
            bundle.putLongArray(key, savedIds);
        }
    }

    /**
     * Retrieves a list of Longs from the saved instance state which was utilizing a {@code long[]}.
     */
    public static List<Long> getLongList(String key, Bundle bundle) {
        long[] longs = bundle.getLongArray(key);
        if (longs == null) {
            return null;
        }
        List<Long> result = new ArrayList<>(longs.length);
        for (long nextLong : longs) {
            result.add(nextLong);
        }
        return result;
    }

    /**
     * Puts a Date objects to the saved instance state utilizing a {@code long}.
     */
    public static void putDate(String key, Date date, Bundle bundle) {
        // -1 marks a null date. A Date of exactly -1 ms also restores as null.
        bundle.putLong(key, date == null ? -1 : date.getTime());
    }

    /**
     * Retrieves a Date object from the saved instance state which was utilizing a {@code long}.
     */
    public static Date getDate(String key, Bundle bundle) {
        // A missing key also yields null.
        long aLong = bundle.getLong(key, -1);
        return aLong == -1 ? null : new Date(aLong);
    }
}
