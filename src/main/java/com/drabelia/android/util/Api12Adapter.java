package com.drabelia.android.util;

import android.graphics.Bitmap;

/**
 * Overrides the Api8 log line, so from this level on nothing is logged.
 */
public class Api12Adapter extends Api11Adapter {
    @Override
    public void logBitmapSize(String tag, String what, Bitmap bitmap) {
        // Bitmap size is not logged
    }
}
