package com.drabelia.android.viewbuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabelia.android.model.CustomFieldBase;

/**
 * A section header among the custom fields: the field's label in bold. In the job creator
 * (createJob) the header is drawn a little smaller.
 */
public class HeaderCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx, boolean createJob) {
        TextView v = new TextView(ctx);
        v.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        v.setTag(cf.getUUID());
        v.setTypeface(Typeface.DEFAULT_BOLD);
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, createJob ? 16 : 18);
        v.setText(cf.getLabel());
        return v;
    }
}
