package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.view.View;

import com.drabelia.android.model.CustomFieldBase;

/**
 * A field of a type this version does not know: its value is shown read-only.
 */
public class UnknownCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx) {
        return ReadOnlyCustomFieldViewBuilder.build(cf, ctx, false);
    }
}
