/*
 * Builds a single checkbox for a custom field, wrapped in a LinearLayout, and reports user toggles
 * to the host. The stored value "1" shows as checked; any other value, including null, shows
 * unchecked. The checkbox is tagged with the field's UUID so callers can find it with
 * findViewWithTag.
 */
package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.CustomFieldHost;

public class CheckBoxCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx, CustomFieldHost host, boolean readOnly) {
        LinearLayout linearLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        CheckBox input = new AppCompatCheckBox(ctx);
        input.setTag(cf.getUUID());
        input.setLayoutParams(params2);
        if(cf.getValue() != null) {
            input.setChecked("1".equals(cf.getValue()));
        } else {
            input.setChecked(false);
        }
        // The listener is attached only after the initial state is set, so loading the stored
        // value does not call back into the host as an edit.
        input.setOnCheckedChangeListener(new CheckboxChangeListener(cf, ctx, host));
        // A disabled checkbox keeps its listener, but the user cannot toggle it.
        if (readOnly)
            input.setEnabled(false);

        linearLayout.addView(input);

        return linearLayout;
    }

    private static class CheckboxChangeListener implements CompoundButton.OnCheckedChangeListener {
        private final CustomFieldBase cf;
        private final Context ctx;
        private final CustomFieldHost host;

        public CheckboxChangeListener(CustomFieldBase cf, Context ctx, CustomFieldHost host) {
            this.cf = cf;
            this.ctx = ctx;
            this.host = host;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // With a null host, toggles change only the checkbox and are reported nowhere.
            if(host != null) {
                host.onCheckboxFieldEdited(cf.getUUID(), b);
            }
        }
    }
}
