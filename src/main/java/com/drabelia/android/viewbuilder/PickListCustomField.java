/*
 * Shows a pick-list custom field as a TextView holding its value, or a "no value" placeholder, and
 * opens a PickListDialogFragment when the view is tapped. The tap handler is attached only when
 * the view is not built for display. It hides the keyboard, and it shows the dialog only while the
 * host reports the job as not completed. updateView later refreshes the text by finding the view
 * tagged with the field's UUID, either directly or inside the first child of a LinearLayout.
 */
package com.drabelia.android.viewbuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.PickListDialogFragment;

public class PickListCustomField {

    /**
     * When display is true no click listener is set, so the view is read-only.
     */
    public static View build(CustomFieldBase cf, Context ctx, CustomFieldHost customFieldHost, boolean display) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        TextView v = new TextView(ctx);
        v.setLayoutParams(params);
        v.setTag(cf.getUUID());
        v.setMinimumWidth(ctx.getResources().getDimensionPixelSize(R.dimen.pick_list_min_width));
        if (!display) {
            v.setOnClickListener(new PickListChangeListener(cf, ctx, customFieldHost));
        }

        // A null value and an empty value both show the placeholder string.
        if (cf.getValue() != null) {
            if (cf.getValue().equals("")) {
                v.setText(R.string.picklist_field_no_value);
            } else {
                v.setText(cf.getValue());
            }
        } else {
            v.setText(R.string.picklist_field_no_value);
        }

        return v;
    }

    /**
     * Gives one fragment tag per field, for example UUID "abc" gives "PICK_LIST_EDITOR_FIELD_abc".
     */
    private static String tagForField(CustomFieldBase cf) {
        return "PICK_LIST_EDITOR_FIELD_" + cf.getUUID();
    }

    public static class PickListChangeListener implements View.OnClickListener {
        private final CustomFieldBase cf;
        private final Context ctx;
        private final CustomFieldHost host;

        public PickListChangeListener(CustomFieldBase cf, Context ctx, CustomFieldHost host) {
            this.cf = cf;
            this.ctx = ctx;
            this.host = host;
        }

        @Override
        public void onClick(View v) {
            // The view's context must be an Activity for this cast to succeed.
            Activity activity = (Activity) v.getContext();
            App.hideSoftKeyboard(activity, activity.getCurrentFocus());
            // The keyboard is hidden on every tap, but the dialog opens only when the job is not
            // completed.
            if (!host.isJobCompleted()) {

                PickListDialogFragment dialog = PickListDialogFragment.newInstance(cf);
                dialog.setCustomFieldHost(host);
                // The dialog receives the host before it is shown, so it has the host as soon as
                // it appears.
                dialog.show(host.getCustomFieldFragmentManager(), tagForField(cf));
            }
        }


    }

    public static void updateView(View v, CustomFieldBase cf) {
        TextView view = null;
        // findViewWithTag also checks v itself, so v may be the TextView built by build.
        View view1 = v.findViewWithTag(cf.getUUID());
        if (view1 instanceof TextView) {
            view = (TextView) view1;
        } else if (view1 instanceof LinearLayout) {
            // For a LinearLayout, only its first child is searched for the UUID tag.
            view = (TextView) ((LinearLayout) view1).getChildAt(0).findViewWithTag(cf.getUUID());
        }

        CustomFieldBase customField = cf instanceof CustomField ? (CustomField) cf : (NewCustomField) cf;

        // If no matching view is found, nothing is changed.
        if (view != null) {
            if (customField.getValue() == null || customField.getValue().equals("")) {
                view.setText(R.string.picklist_field_no_value);
            } else {
                view.setText(customField.getValue());
            }
        }
    }
}
