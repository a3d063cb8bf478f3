package com.drabelia.android;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes dates as ISO 8601 text, e.g. "2024-05-01T14:30:00.000+12:00". The Gson
 * instances register it for every Date field.
 */
public class ISO8601Serializer implements JsonSerializer<Date>, JsonDeserializer<Date> {

    /**
     * Groups: 1 year, 2 month, 3 day, 4 hour, 5 minute, 6 second, 7 fraction, 8 zone.
     */
    private static final Pattern ISO_8601 = Pattern.compile(
            "^(\\d{4})-(\\d{2})-(\\d{2})(?:[T ](\\d{2}):(\\d{2})(?::(\\d{2})(?:[.,](\\d+))?)?"
                    + "\\s*(Z|[+-]\\d{2}(?::?\\d{2})?)?)?$");

    /**
     * The date in the device's time zone with its UTC offset, milliseconds included. Null gives
     * null.
     */
    public static String iso8601Date(Date date) {
        if (date == null) {
            return null;
        }
        TimeZone zone = TimeZone.getDefault();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(zone);

        int offsetMinutes = zone.getOffset(date.getTime()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return format.format(date)
                + String.format(Locale.US, "%c%02d:%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Parses an ISO 8601 date or date-time. Without a zone the time is local time, and a bare date
     * is local midnight. Returns null for null or text that is not ISO 8601.
     */
    public static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        Matcher m = ISO_8601.matcher(value.trim());
        if (!m.matches()) {
            return null;
        }

        String zone = m.group(8);
        TimeZone timeZone;
        if (zone == null) {
            timeZone = TimeZone.getDefault();
        } else if ("Z".equals(zone)) {
            timeZone = TimeZone.getTimeZone("UTC");
        } else {
            String digits = zone.substring(1).replace(":", "");
            String hours = digits.substring(0, 2);
            String minutes = digits.length() > 2 ? digits.substring(2) : "00";
            timeZone = TimeZone.getTimeZone("GMT" + zone.charAt(0) + hours + ":" + minutes);
        }

        Calendar c = Calendar.getInstance(timeZone);
        c.clear();
        c.setLenient(false);
        try {
            c.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1,
                    Integer.parseInt(m.group(3)),
                    m.group(4) == null ? 0 : Integer.parseInt(m.group(4)),
                    m.group(5) == null ? 0 : Integer.parseInt(m.group(5)),
                    m.group(6) == null ? 0 : Integer.parseInt(m.group(6)));
            String fraction = m.group(7);
            if (fraction != null) {
                // Only milliseconds are kept: ".5" is 500 ms, ".123456" is 123 ms.
                String millis = (fraction + "00").substring(0, 3);
                c.set(Calendar.MILLISECOND, Integer.parseInt(millis));
            }
            return c.getTime();
        } catch (IllegalArgumentException e) {
            // An out-of-range field, such as month 13, with the calendar not lenient.
            return null;
        }
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(iso8601Date(src));
    }

    /**
     * Accepts ISO 8601 text, or a number taken as epoch milliseconds.
     */
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (!json.isJsonPrimitive()) {
            throw new JsonParseException("Not a date: " + json);
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return new Date(primitive.getAsLong());
        }
        String text = primitive.getAsString();
        if (text.isEmpty()) {
            return null;
        }
        Date date = parseDate(text);
        if (date == null) {
            throw new JsonParseException("Not an ISO 8601 date: " + text);
        }
        return date;
    }
}
