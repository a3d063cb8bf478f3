package com.drabelia.android.util;

/**
 * Small string checks shared by the custom field editors.
 */
public class StringHelper {

    /**
     * True only for a non-empty string made of the digits 0-9. A barcode scanned into a "number"
     * field is accepted only when this holds, so "12.5", "-3", "" and null are all rejected.
     */
    public static boolean onlyDigits(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }
}
