/*
 * The highest level of the adapter chain, which ApiAdapterFactory returns. It uses setBackground
 * and passes activity transition animations through ActivityOptions.
 */
package com.drabelia.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

public class Api16Adapter extends Api14Adapter {

    @Override
    @SuppressLint("NewApi")
    public void setBackgroundDrawable(View v, Drawable drawable) {
        v.setBackground(drawable);
    }

    @Override
    @SuppressLint("NewApi")
    public void startActivityWithAnimations(Activity activity, Intent intent, int enterResId, int exitResId) {
        // The enter and exit animations travel in the options bundle with the start request,
        // rather than through a separate overridePendingTransition call.
        activity.startActivity(intent, ActivityOptions.makeCustomAnimation(activity, enterResId, exitResId).toBundle());
    }

    @Override
    public void invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }
}
