/*
 * Builds one editable row for a numeric custom field: a text box that stretches to fill the width,
 * followed by a barcode-scan image button. build passes straight through to buildRW, which sets up
 * the button first and then the text box, and adds them in the opposite order so the box sits on
 * the left. Both views are tagged from the field's UUID so each can be found again by tag.
 */
package com.drabelia.android.viewbuilder;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.ViewUtil;

public class NumberCustomFieldViewBuilder {

    /**
     * Takes no options, so the result is always the editable row built by buildRW.
     */
    public static View build(CustomFieldBase cf, Context ctx) {
        return buildRW(cf, ctx);
    }

    private static View buildRW(CustomFieldBase cf, Context ctx) {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        // Data entry box
        EditText dataEntry = new AppCompatEditText(ctx);

        // Barcode Scanner
        LinearLayout.LayoutParams scannerButtonLayoutParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        // BOTTOM gravity plus the bottom margin keeps the icon level with the lower part of the
        // text box rather than centred on it.
        scannerButtonLayoutParams.gravity = Gravity.BOTTOM;
        float density = ctx.getResources().getDisplayMetrics().density;
        // The margin is 8dp converted to pixels; at density 2.0 it is 16 px, and the int cast
        // truncates any fraction.
        scannerButtonLayoutParams.bottomMargin = (int) (8 * density);
        AppCompatImageButton scannerButton = new AppCompatImageButton(ctx);
        ViewUtil.setBackgroundAttr(scannerButton, ctx, R.attr.selectableItemBackgroundBorderless);
        scannerButton.setLayoutParams(scannerButtonLayoutParams);
        scannerButton.setImageResource(R.drawable.barcode_scan);
        scannerButton.setPadding(0, 0, 0, 0);
        // The "b" prefix keeps the button's tag distinct from the text box, whose tag is the bare
        // UUID.
        scannerButton.setTag("b" + cf.getUUID());
        // Every button built here shares this one id, so a specific field's button is told apart
        // by its tag.
        scannerButton.setId(R.id.barcode_button);

        // Finish configuring data entry box
        LinearLayout.LayoutParams dataEntryParams = new LinearLayout.LayoutParams(0, WRAP_CONTENT);
        // A width of 0 with weight 1 gives the box all the row width left after the wrap-content
        // button.
        dataEntryParams.weight = 1;
        dataEntry.setTag(cf.getUUID());
        dataEntry.setLayoutParams(dataEntryParams);
        // Stops the full-screen extract editor from taking over when the keyboard opens.
        dataEntry.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Allows a leading minus sign and a decimal point as well as digits.
        dataEntry.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);

        // A null value is shown as empty text.
        if (cf.getValue() != null) {
            dataEntry.setText(cf.getValue());
        } else {
            dataEntry.setText("");
        }

        // The order of addView sets the left-to-right order: box first, then button.
        layout.addView(dataEntry);
        layout.addView(scannerButton);

        return layout;
    }
}
