/*
 * Builds a free-text row: a multi-line, auto-corrected, sentence-capitalised EditText holding the
 * field's value, followed by a borderless barcode-scan button. The text is tagged with the field
 * UUID and the button with "b" plus the UUID, so callers can find each part of a given field by
 * its tag.
 */
package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;

import com.drabelia.android.R;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.ViewUtil;

public class FreeTextCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx) {
        return buildRW(cf, ctx);
    }

    private static View buildRW(CustomFieldBase cf, Context ctx) {
        LinearLayout linearLayout = new LinearLayout(ctx);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params3.gravity = Gravity.BOTTOM;
        // An 8dp bottom margin, which is 24px at density 3.0, keeps the button off the row's
        // bottom edge.
        params3.bottomMargin = (int)(8* ctx.getResources().getDisplayMetrics().density);

        final ImageButton b = new AppCompatImageButton(ctx);
        ViewUtil.setBackgroundAttr(b, ctx, R.attr.selectableItemBackgroundBorderless);
        b.setLayoutParams(params3);
        b.setImageResource(R.drawable.barcode_scan);
        // Zero padding lets the scan icon fill the button's bounds.
        b.setPadding(0, 0, 0, 0);
        b.setTag("b" + cf.getUUID());
        // Every free-text field's button gets the same id, so the "b"-prefixed tag is what tells
        // them apart.
        b.setId(R.id.barcode_button);

        // Width 0 with weight 1 makes the EditText take all the width left over after the button's
        // wrap_content width.
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        params4.weight = 1.0f;

        EditText text = new AppCompatEditText(ctx);
        text.setTag(cf.getUUID());
        text.setLayoutParams(params4);
        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        if(cf.getValue() != null)
            text.setText(cf.getValue());
        else
            text.setText("");

        // Adding the text first places it on the left and the button on the right.
        linearLayout.addView(text);
        linearLayout.addView(b);

        return linearLayout;
    }
}
