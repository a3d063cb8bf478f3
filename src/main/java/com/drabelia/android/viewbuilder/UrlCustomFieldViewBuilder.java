/*
 * Builds a vertical column holding a linkified black TextView with a URL field's display value.
 * When the raw value's last path segment ends in .jpg, .jpeg, .png or .gif (any case), the column
 * also gets a 100dp square ImageView that Picasso loads from that value.
 */
package com.drabelia.android.viewbuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;

public class UrlCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx) {
        LinearLayout parent = new LinearLayout(ctx);
        parent.setOrientation(LinearLayout.VERTICAL);
        parent.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        float density = ctx.getResources().getDisplayMetrics().density;
        // Holds the same metric as density; it is used only for the empty-value minimum height.
        float definedDensity = ctx.getResources().getDisplayMetrics().density;
        ViewGroup.LayoutParams textViewLayoutParams = new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT);

        boolean isImage = false;
        if (cf.getValue() != null) {
            // The image check uses the raw value, not the display value, and is skipped when the
            // value is null.
            Uri uri = Uri.parse(cf.getValue());
            // matches needs the whole segment to match, so the extension must come last:
            // "photo.JPG" passes but "photo.png.txt" fails. A query string is not part of the path
            // segment.
            isImage = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("(?i).*(\\.jpg|\\.png|\\.jpeg|\\.gif)");
        }

        TextView v = new TextView(ctx);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        v.setLayoutParams(textViewLayoutParams);
        v.setTag(cf.getUUID());
        v.setTextColor(ctx.getResources().getColor(R.color.black));
        v.setMinLines(1);
        PackageManager pm = ctx.getPackageManager();
        // Phone numbers are linked only on devices with telephony, as in the read-only builder.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            // Tell the system to linkify our phone numbers
            v.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
        } else {
            v.setAutoLinkMask(Linkify.EMAIL_ADDRESSES | Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        }

        String value = cf.getDisplayValue(ctx);

        if (value != null) {
            v.setText(value);
        } else {
            // This is 16dp, smaller than the read-only builder's 20dp; at density 3.0 it is 48 px.
            int defaultHeight = Math.round(16 * definedDensity);
            v.setMinHeight(defaultHeight);
        }
        // The text view is always added, even when no value is shown, so the image appears beneath
        // it.
        parent.addView(v);

        if (isImage) {
            ImageView imageView = new ImageView(ctx);
            // The side is 100dp truncated to whole pixels, for example 200 by 200 px at density
            // 2.0.
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams((int) (100 * density), (int) (100 * density));
            imageView.setLayoutParams(imageViewLayoutParams);
            // Picasso loads the image in the background and sets it on the ImageView when it
            // arrives, so the view starts out empty.
            Picasso.get().load(cf.getValue()).into(imageView);
            parent.addView(imageView);
        }

        return parent;
    }
}
