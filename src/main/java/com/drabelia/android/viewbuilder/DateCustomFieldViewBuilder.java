/*
 * Builds a DateTimeEditor for the field inside a RelativeLayout that fills the parent's width. The
 * editor shows a clear button and is set read-only when readOnly is true.
 */
package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.component.DateTimeEditor;

public class DateCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx, Boolean readOnly) {
        RelativeLayout relativeLayout = new RelativeLayout(ctx);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        relativeLayout.setLayoutParams(params1);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Aligning to both parent edges stretches the editor across the full width of the
        // RelativeLayout.
        params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        DateTimeEditor input = new DateTimeEditor(ctx);
        input.setTag(cf.getUUID());
        input.setLayoutParams(params2);
        input.setReadOnly(readOnly);
        input.setShowClearButton(true);
        // Unlike the text builders, a missing value is passed through as null rather than as an
        // empty string.
        if(cf.getValue() != null)
            input.setText(cf.getValue());
        else
            input.setText(null);
        relativeLayout.addView(input);

        return relativeLayout;
    }
}
