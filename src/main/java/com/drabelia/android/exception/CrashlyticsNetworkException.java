package com.drabelia.android.exception;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A network error recorded in the crash reports as a non-fatal exception. The message names the
 * request URL (without its query, which carries the access token) and the HTTP status (or the kind of failure when there was no response); the
 * RetrofitError is the cause.
 */
public class CrashlyticsNetworkException extends Exception {

    public CrashlyticsNetworkException(RetrofitError error) {
        super(describe(error), error);
    }

    private static String describe(RetrofitError error) {
        if (error == null) {
            return "Network error";
        }
        Response response = error.getResponse();
        String status = response != null
                ? "HTTP " + response.getStatus() + " " + response.getReason()
                : String.valueOf(error.getKind());
        String url = error.getUrl();
        if (url != null && url.contains("?")) {
            url = url.substring(0, url.indexOf('?'));
        }
        return String.format("%s for %s", status, url);
    }
}
