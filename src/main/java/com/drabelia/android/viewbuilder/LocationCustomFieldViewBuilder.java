/*
 * Builds a location row by inflating the new_step_view layout and repurposing it: the checkbox,
 * name and geocoded marker are hidden, and the side button is shown. The location line reads "No
 * Location" when the field has no location, "Unknown Location" when it has one without a formatted
 * address, and the address otherwise. The inflated view is tagged with the field UUID and the
 * button with "b" plus the UUID.
 */
package com.drabelia.android.viewbuilder;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.model.LocationAttributes;

public class LocationCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx, Boolean readOnly) {
        return buildRW(cf, ctx, readOnly);
    }

    private static View buildRW(CustomFieldBase cf, Context ctx, Boolean readOnly) {
        LinearLayout linearLayout;
        {
            linearLayout = new LinearLayout(ctx);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayout.setLayoutParams(params2);

            // ctx must be an Activity because it is cast to get the inflater; any other Context
            // throws ClassCastException.
            LayoutInflater vi = ((Activity) ctx).getLayoutInflater();
            ViewGroup parent = null;
            // With no parent, the inflated root is returned unattached and its layout_ attributes
            // are not applied; it gets its parameters when it is added to the row.
            View view = vi.inflate(R.layout.new_step_view, parent);

            view.setTag(cf.getUUID());
            CheckBox chb = (CheckBox) view.findViewById(R.id.new_job_step_checkbox);
            ImageButton b = (ImageButton) view.findViewById(R.id.new_job_step_button);
            chb.setVisibility(View.GONE);
            b.setVisibility(View.VISIBLE);
            b.setTag("b" + cf.getUUID());
            view.findViewById(R.id.new_job_step_is_geocoded).setVisibility(View.GONE);

            view.findViewById(R.id.new_job_step_name).setVisibility(View.GONE);

            LocationAttributes attrs = cf.getLocation();
            if (attrs == null){
                TextView locationTextView = (TextView) view.findViewById(R.id.new_job_step_location);
                locationTextView.setText("No Location");

            } else if (attrs.formatted_address == null){
                TextView locationTextView = (TextView) view.findViewById(R.id.new_job_step_location);
                locationTextView.setText("Unknown Location");
            } else {
                TextView locationTextView = (TextView) view.findViewById(R.id.new_job_step_location);
                locationTextView.setText(attrs.formatted_address);
            }

            // readOnly is unboxed here, so a null value throws NullPointerException. Editable
            // fields get grey name and location text.
            if (!readOnly) {
                TextView name = (TextView) view.findViewById(R.id.new_job_step_name);
                TextView location = (TextView) view.findViewById(R.id.new_job_step_location);
                name.setTextColor(ContextCompat.getColor(ctx, android.R.color.darker_gray));
                location.setTextColor(ContextCompat.getColor(ctx, android.R.color.darker_gray));
            }

            linearLayout.addView(view);
        }

        return linearLayout;
    }
}
