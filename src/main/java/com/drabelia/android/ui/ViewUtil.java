package com.drabelia.android.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.AttrRes;

/**
 * Small helpers for views built in code.
 */
public class ViewUtil {

    /**
     * Sets the drawable that a theme attribute points at (for example
     * R.attr.selectableItemBackgroundBorderless) as the view's background. An attribute that the
     * theme does not define leaves the background unchanged.
     */
    public static void setBackgroundAttr(View v, Context ctx, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        if (!ctx.getTheme().resolveAttribute(attr, value, true)) {
            return;
        }
        if (value.resourceId != 0) {
            v.setBackgroundResource(value.resourceId);
        } else if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            v.setBackgroundColor(value.data);
        }
    }
}
