package com.drabelia.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses HTTP dates such as the server's "Date" response header, e.g.
 * "Tue, 15 Nov 1994 08:12:31 GMT". The older RFC 850 and asctime forms that HTTP/1.1 still allows
 * are accepted too.
 */
public class RFC1123Parser {

    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss zzz",   // RFC 1123
            "EEEE, dd-MMM-yy HH:mm:ss zzz",    // RFC 850
            "EEE MMM d HH:mm:ss yyyy"          // asctime
    };

    /**
     * Returns null for a null, empty or unparsable value; nothing is thrown.
     */
    public static Date parse(String httpDate) {
        if (httpDate == null) {
            return null;
        }
        String value = httpDate.trim();
        if (value.isEmpty()) {
            return null;
        }
        for (String pattern : PATTERNS) {
            // SimpleDateFormat is not thread-safe, so each call gets its own instance. Month and
            // day names are always English in HTTP dates.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            format.setLenient(false);
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
