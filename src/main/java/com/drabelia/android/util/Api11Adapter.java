/*
 * The API 11 level of the adapter chain. It calls setAlpha, smoothScrollToPositionFromTop and
 * invalidateOptionsMenu directly on the framework, replacing the fallbacks of earlier levels.
 */
package com.drabelia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

public class Api11Adapter extends Api9Adapter {

    @SuppressLint("NewApi")
    @Override
    public void setAlpha(View v, float a) {
        v.setAlpha(a);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean hasMenuKey(Context context) {
        // Returns false on every device. Api14Adapter overrides this with a real check.
        return false;
    }

    @SuppressLint("NewApi")
    @Override
    public void smoothScrollToPositionFromTop(ListView listView, int index, int offset) {
        listView.smoothScrollToPositionFromTop(index, offset);
    }

    @Override
    public void invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
