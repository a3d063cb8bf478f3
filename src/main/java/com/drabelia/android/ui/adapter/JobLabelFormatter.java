/*
 * Turns a "type:value" label into display text, where the part before the first colon picks how
 * the rest is shown. The value can come back as is, as a localized time and date, or as an amount
 * prefixed with the currency symbol from app preferences. Null or empty input gives an empty
 * string. Input with no colon or an unknown type comes back unchanged.
 */
package com.drabelia.android.ui.adapter;

import android.content.Context;
import android.text.format.DateFormat;

import com.drabelia.android.App;
import com.drabelia.android.ISO8601Serializer;

import java.util.Date;

public class JobLabelFormatter {
    private static String FORMAT_TEXT = "text";
    private static String FORMAT_DATETIME = "datetime";
    private static String FORMAT_CURRENCY = "currency";
    private static String FORMAT_NUMBER = "number";

    public static String format(String string, Context context) {
        if (string == null || "".equals(string)) {
            return "";
        }

        // Only the first colon splits the label, so "text:a:b" yields the value "a:b".
        int indexOfColon = string.indexOf(":");
        if (indexOfColon == -1) {
            // invalid custom label - just return the string
            return string;
        }

        String type = string.substring(0, indexOfColon);
        String value = string.substring(indexOfColon + 1, string.length());

        if (FORMAT_TEXT.equals(type)) {
            // string
            return value;
        } else if (FORMAT_DATETIME.equals(type)) {
            // If the value cannot be parsed, the raw value is returned rather than an error.
            Date date = ISO8601Serializer.parseDate(value);
            if (date != null) {
                String timeFormatted = DateFormat.getTimeFormat(context).format(date);
                String dateFormatted = DateFormat.getMediumDateFormat(context).format(date);
                return String.format("%s, %s", timeFormatted, dateFormatted);
            } else {
                // unparseable date - return the value unformatted
                return value;
            }
        } else if (FORMAT_CURRENCY.equals(type)) {
            // currency (signed decimal, 2 decimal places)
            String currencySymbol = App.prefs().getCurrencySymbol();
            double currencyValue = 0f;
            try {
                currencyValue = Double.parseDouble(value);
            } catch (NullPointerException | NumberFormatException e) {
                // Not a double - return the value without formatting
                return String.format("%s %s", currencySymbol, value);
            }
            // Uses the default locale with grouping and two decimals; for example "1234.5" becomes
            // the symbol, a space, then "1,234.50" in an English locale.
            return String.format("%s %,.2f", currencySymbol, currencyValue);
        } else if (FORMAT_NUMBER.equals(type)) {
            // number - returned as is
            return value;
        } else {
            // invalid custom label - just return the string
            return string;
        }
    }
}
