/*
 * The base ApiAdapter implementation. It uses calls available on the oldest supported level, and
 * methods whose framework call is not available there do nothing or return fixed answers. Later
 * adapter classes override selected methods.
 */
package com.drabelia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import java.io.File;

public class Api8Adapter implements ApiAdapter {

    @Override
    public File getPhotoStorageLocation(Context context) {
        // This is the app-specific pictures directory. Nothing here creates the drabeLia
        // subdirectory.
        @SuppressLint("SdCardPath") File picturesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Returns a File object for the path only; it does not check whether that path exists.
        return new File(picturesDir, "drabeLia");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundDrawable(View v, Drawable drawable) {
        // setBackgroundDrawable is the deprecated name of setBackground. It is kept here because
        // setBackground does not exist at this level.
        v.setBackgroundDrawable(drawable);
    }

    @Override
    public void logBitmapSize(String tag, String what, Bitmap bitmap) {
        VWLog.i(tag, what + ": Unable to log bitmap size");
    }

    @Override
    public void startActivityWithAnimations(Activity activity, Intent intent, int enterResId, int exitResId) {
        activity.startActivity(intent);
        // overridePendingTransition must follow startActivity immediately to apply the given
        // animations to that transition.
        activity.overridePendingTransition(enterResId, exitResId);
    }

    @Override
    public void smoothScrollToPositionFromTop(ListView listView, int index, int offset) {
        // Jumps to the position without animation: row index shown offset pixels below the list's
        // top.
        listView.setSelectionFromTop(index, offset);
    }

    @Override
    public void setAlpha(View v, float a) {
        // Not supported before API 11
    }

    @Override
    public void setTrafficStatsTag(int tag) {
        // Not available before API 14
    }

    @Override
    public void clearTrafficStatsTag() {
        // Not available before API 14
    }

    @Override
    public void invalidateOptionsMenu(Activity activity) {
        // Not available before API 11
    }

    @Override
    public boolean hasMenuKey(Context context) {
        // At this level a hardware menu key is assumed to exist.
        return true;
    }

    @Override
    public boolean isGeocoderPresent() {
        // Reports the geocoder as present without checking the device.
        return true;
    }

}
