/*
 * Builds a currency input row: the app's currency symbol as a label, followed by a signed decimal
 * EditText limited by MoneyValueFilter and prefilled with the field's value or left empty.
 */
package com.drabelia.android.viewbuilder;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.drabelia.android.App;
import com.drabelia.android.model.CustomFieldBase;
import com.drabelia.android.ui.MoneyValueFilter;

public class CurrencyCustomFieldViewBuilder {
    public static View build(CustomFieldBase cf, Context ctx) {
        TextView currencySymbolTextView = new TextView(ctx);

        // A missing currency symbol in the preferences is treated as a setup error, and the build
        // aborts with IllegalStateException.
        if (App.prefs().getCurrencySymbol() == null)
            throw new IllegalStateException("Currency not set!");
        currencySymbolTextView.setText(App.prefs().getCurrencySymbol());

        // LinearLayout defaults to horizontal orientation, so the symbol sits to the left of the
        // input.
        LinearLayout linearLayout = new LinearLayout(ctx);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        EditText text = new AppCompatEditText(ctx);
        // Tagging with the field UUID lets callers locate this input with findViewWithTag.
        text.setTag(cf.getUUID());
        text.setLayoutParams(params2);
        // IME_FLAG_NO_EXTRACT_UI stops the keyboard from switching to a full-screen extracted
        // editor, for example in landscape.
        text.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        text.setFilters(new InputFilter[] {
            new MoneyValueFilter(8,2),
        });
        if(cf.getValue() != null)
            text.setText(cf.getValue());
        else
            text.setText("");

        linearLayout.addView(currencySymbolTextView);
        linearLayout.addView(text);

        return linearLayout;
    }
}
