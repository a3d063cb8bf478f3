package com.drabelia.android.util;

/**
 * Base64 encoder taking the same flag values as android.util.Base64, so callers can pass the
 * platform's constants (e.g. 2 for NO_WRAP).
 */
public class Base64 {
    public static final int DEFAULT = 0;
    public static final int NO_PADDING = 1;
    public static final int NO_WRAP = 2;
    public static final int CRLF = 4;
    public static final int URL_SAFE = 8;

    /**
     * Lines are wrapped after this many output characters unless NO_WRAP is given.
     */
    private static final int LINE_LENGTH = 76;

    private static final char[] STANDARD =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    private static final char[] WEB_SAFE =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".toCharArray();

    public static String encodeToString(byte[] input, int flags) {
        char[] alphabet = (flags & URL_SAFE) != 0 ? WEB_SAFE : STANDARD;
        boolean padding = (flags & NO_PADDING) == 0;
        boolean wrap = (flags & NO_WRAP) == 0;
        String newline = (flags & CRLF) != 0 ? "\r\n" : "\n";

        StringBuilder out = new StringBuilder((input.length + 2) / 3 * 4 + 8);
        int lineChars = 0;
        for (int i = 0; i < input.length; i += 3) {
            int remaining = Math.min(3, input.length - i);
            int b0 = input[i] & 0xff;
            int b1 = remaining > 1 ? input[i + 1] & 0xff : 0;
            int b2 = remaining > 2 ? input[i + 2] & 0xff : 0;

            out.append(alphabet[b0 >>> 2]);
            out.append(alphabet[((b0 & 0x03) << 4) | (b1 >>> 4)]);
            if (remaining > 1) {
                out.append(alphabet[((b1 & 0x0f) << 2) | (b2 >>> 6)]);
            } else if (padding) {
                out.append('=');
            }
            if (remaining > 2) {
                out.append(alphabet[b2 & 0x3f]);
            } else if (padding) {
                out.append('=');
            }

            lineChars += 4;
            if (wrap && lineChars >= LINE_LENGTH) {
                out.append(newline);
                lineChars = 0;
            }
        }
        // Like the platform encoder, wrapped output always ends with a line break.
        if (wrap && lineChars > 0) {
            out.append(newline);
        }
        return out.toString();
    }
}
