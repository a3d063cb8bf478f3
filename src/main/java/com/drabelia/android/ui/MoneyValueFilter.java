package com.drabelia.android.ui;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Limits a text field to a signed decimal amount: an optional leading minus, at most
 * digitsBeforeDecimal digits, then optionally a '.' and at most digitsAfterDecimal digits. With
 * (8, 2), "-12345678.99" is accepted and "1.234" is not. Partial entries such as "-" or "12." are
 * allowed while typing. An edit that would break the pattern is dropped.
 */
public class MoneyValueFilter implements InputFilter {

    private final Pattern pattern;

    public MoneyValueFilter(int digitsBeforeDecimal, int digitsAfterDecimal) {
        String fraction = digitsAfterDecimal > 0 ? "(\\.[0-9]{0," + digitsAfterDecimal + "})?" : "";
        this.pattern = Pattern.compile("^-?[0-9]{0," + digitsBeforeDecimal + "}" + fraction + "$");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            // Keep the edit as it is.
            return null;
        }
        // Deleting is always allowed, so a field holding a longer value can still be cleared.
        if (start == end) {
            return null;
        }
        return "";
    }
}
