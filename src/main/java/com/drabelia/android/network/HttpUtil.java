/*
 * Static helpers for talking to the server through Retrofit: they build the HTTPS base URL from
 * the stored server name, classify a failed call by its HTTP status, stream a response body to a
 * file and choose the message to show for an error. Each RetrofitError check first requires an
 * HTTP-kind error with a response, then defers to the matching Response overload, so network or
 * conversion failures always give false.
 */
package com.drabelia.android.network;

import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HttpUtil {
    public static String buildEndpoint(final PrefsHelper p) {
        return p.getServerName().contains(".drabelia.com") ? "https://" + p.getServerName() : "https://" + p.getServerName() + ".drabelia.com";
    }

    public static boolean is422(final RetrofitError e) {
        return e.getKind() == RetrofitError.Kind.HTTP && e.getResponse() != null && is422(e.getResponse());
    }

    public static boolean is404or400(final RetrofitError e) {
        return e.getKind() == RetrofitError.Kind.HTTP && e.getResponse() != null && is404or400(e.getResponse());
    }

    public static boolean is404or422(final RetrofitError e) {
        return e.getKind() == RetrofitError.Kind.HTTP && e.getResponse() != null && is404or422(e.getResponse());
    }

    public static boolean is404or422or400(final RetrofitError e) {
        return e.getKind() == RetrofitError.Kind.HTTP && e.getResponse() != null && is404or422or400(e.getResponse());
    }

    public static boolean is422(final Response r) {
        return r != null && r.getStatus() == 422;
    }

    public static boolean is404or400(final Response r) {
        return r != null && (r.getStatus() == 404 || r.getStatus() == 400);
    }


    public static boolean is404or422(final Response r) {
        return r != null && (r.getStatus() == 404 || r.getStatus() == 422);
    }

    public static boolean is5XX(final RetrofitError e) {
        return e.getKind() == RetrofitError.Kind.HTTP && e.getResponse() != null && is5XX(e.getResponse());
    }

    /**
     * Any status from 500 to 599 inclusive matches, so 503 gives true and 600 gives false.
     */
    public static boolean is5XX(final Response r) {
        return r != null && r.getStatus() >= 500 && r.getStatus() < 600;
    }

    public static boolean is404or422or400(final Response r) {
        return r != null && (r.getStatus() == 404 || r.getStatus() == 422 || r.getStatus() == 400);
    }

    /**
     * The output file is opened before the body is read. The nested finally blocks close the input
     * stream and then the output stream even when the copy throws, and the IOException still
     * reaches the caller.
     */
    public static void copyBodyToFile(final Response response, final File file) throws IOException {
        final FileOutputStream out = new FileOutputStream(file);
        try {
            final InputStream in = response.getBody().in();
            try {
                IOUtils.copy(in, out);
            } finally {
                in.close();
            }
        } finally {
            out.close();
        }
    }

    /**
     * Prefers the text that Util.parseErrorCollection extracts, and falls back to the error's own
     * message only when that returns null.
     */
    public static String getErrorMessage(final RetrofitError error) {
        final String parsedMessage = Util.parseErrorCollection(error);
        return parsedMessage == null ? error.getMessage() : parsedMessage;
    }

    /**
     * Only 200, 201 and 304 count as success, so other 2xx codes such as 204 give false.
     */
    public static boolean isSuccess(final int status) {
        return status == 200 || status == 201 || status == 304;
    }
}
