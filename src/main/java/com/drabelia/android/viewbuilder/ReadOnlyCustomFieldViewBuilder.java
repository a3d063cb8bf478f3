/*
 * Builds a selectable, grey, 16sp TextView that shows a custom field's display value. When
 * requested, it turns emails, web URLs and map addresses in the text into links, and phone numbers
 * too on devices with telephony. When the display value is null, the view keeps a minimum height
 * of 20dp so the empty row still takes space.
 */
package com.drabelia.android.viewbuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;

public class ReadOnlyCustomFieldViewBuilder {
    /**
     * shouldAutoLink is a boxed Boolean that is unboxed at the if, so it must not be null.
     */
    public static View build(CustomFieldBase cf, Context ctx, Boolean shouldAutoLink) {
        float density = ctx.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        TextView v = new TextView(ctx);
        v.setTextIsSelectable(true);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        v.setLayoutParams(textViewLayoutParams);
        v.setTag(cf.getUUID());
        v.setTextColor(ctx.getResources().getColor(R.color.grey_600));
        v.setMinLines(1);
        if (shouldAutoLink) {
            PackageManager pm = ctx.getPackageManager();
            // Phone numbers are linked only on devices that report telephony, so tapping one can
            // start a call.
            if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                // Tell the system to linkify our phone numbers
                v.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            } else {
                v.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
            }
        }
        String value = cf.getDisplayValue(ctx);

        if (value != null) {
            v.setText(value);
        } else {
            // At density 2.0 this gives 40 px; Math.round picks the nearest pixel.
            int defaultHeight = Math.round(20 * density);
            v.setMinHeight(defaultHeight);
        }
        return v;
    }
}
