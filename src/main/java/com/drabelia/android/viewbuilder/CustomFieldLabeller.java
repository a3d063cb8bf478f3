/*
 * Wraps an already built field view with its label text above it in a vertical LinearLayout. For
 * an editable field, that pair is placed inside a CardView with a small elevation and padding,
 * tagged "root_" plus the field UUID; otherwise the LinearLayout itself is returned. The label is
 * always created and added, and is only hidden afterwards when showLabel is false, so it can still
 * be found by its "label_" tag.
 */
package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;

public class CustomFieldLabeller {

    public static View label(View view,
                             CustomFieldBase cf,
                             Context context,
                             boolean forEditability,
                             boolean showLabel)
    {
        // Density converts dp to pixels: at density 2.0 the card gets 4px elevation and 16px
        // padding on each side.
        float density = context.getResources().getDisplayMetrics().density;
        AppCompatTextView labelView = new AppCompatTextView(context);

        ViewGroup returnGroup;
        {
            labelView.setTextAppearance(R.style.Body2);
            // A null label becomes empty text.
            if (cf.getLabel() == null)
                labelView.setText("");
            else
                labelView.setText(cf.getLabel());
            labelView.setTextColor(ContextCompat.getColor(context, R.color.charcoal));
            labelView.setTag("label_" + cf.getUUID());
        }

        {
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.LEFT;

            if (!forEditability) {
                LinearLayout linearLayout = new LinearLayout(context);
                // Non-editable fields use explicit zero margins, so they sit flush with
                // neighbouring views.
                params2.setMargins(0,0,0,0);
                linearLayout.setLayoutParams(params2);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                linearLayout.addView(labelView);
                linearLayout.addView(view);

                returnGroup = linearLayout;
            } else {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setLayoutParams(params2);
                linearLayout.setOrientation(LinearLayout.VERTICAL);

                linearLayout.addView(labelView);
                linearLayout.addView(view);

                // Editable fields are wrapped in an elevated card
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                CardView cv = new CardView(context);
                cv.addView(linearLayout);
                cv.setCardElevation(2 * density);
                cv.setMaxCardElevation(2 * density);
                // Compat padding makes the card reserve room for its shadow, so the elevation
                // stays visible on every API level.
                cv.setUseCompatPadding(true);
                cv.setContentPadding((int)(8 * density), (int)(8 * density), (int)(8 * density), (int)(8 * density));
                cv.setLayoutParams(params);
                cv.setTag("root_" + cf.getUUID());

                returnGroup = cv;
            }
        }

        // GONE rather than INVISIBLE, so the hidden label takes no space in the layout.
        if (!showLabel)
            labelView.setVisibility(View.GONE);

        return returnGroup;
    }
}
