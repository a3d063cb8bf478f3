/*
 * Declares the platform calls whose implementation depends on the Android API level. A chain of
 * adapter classes, starting at Api8Adapter, implements them. Callers obtain an instance from
 * ApiAdapterFactory instead of constructing one.
 */
package com.drabelia.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import java.io.File;

public interface ApiAdapter {
    File getPhotoStorageLocation(Context context);

    void setBackgroundDrawable(View v, Drawable drawable);

    void logBitmapSize(String tag, String what, Bitmap bitmap);

    void startActivityWithAnimations(Activity activity, Intent intent, int enterResId, int exitResId);

    void smoothScrollToPositionFromTop(ListView listView, int index, int offset);

    void setAlpha(View v, float a);

    /**
     * The int is the tag applied to network traffic from the calling thread.
     */
    void setTrafficStatsTag(int i);

    void clearTrafficStatsTag();

    void invalidateOptionsMenu(Activity activity);

    boolean hasMenuKey(Context context);

    boolean isGeocoderPresent();
}
