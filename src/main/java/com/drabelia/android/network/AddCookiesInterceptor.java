/*
 * Adds a single Cookie header to each outgoing request, built from the stored session cookie and
 * the user-credentials cookie, then passes the request on down the chain.
 */
package com.drabelia.android.network;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.drabelia.android.App;
import com.drabelia.android.util.PrefsHelper;

import java.io.IOException;

/**
 * Sends the cookies the server set earlier (kept by {@link ReceivedCookiesInterceptor}: the session
 * cookie and the user-credentials cookie) with every request.
 */
public class AddCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        PrefsHelper prefs = App.prefs();

        StringBuilder cookies = new StringBuilder();
        // Skips empty values and joins the rest with "; ". For example "a=1" and "b=2" give "a=1;
        // b=2", and a lone cookie is sent as it is.
        for (String cookie : new String[]{prefs.getSessionId(), prefs.getUserCredentialCookie()}) {
            if (!TextUtils.isEmpty(cookie)) {
                if (cookies.length() > 0) {
                    cookies.append("; ");
                }
                cookies.append(cookie);
            }
        }

        // With neither cookie stored, the request goes out unchanged and carries no empty Cookie
        // header.
        if (cookies.length() > 0) {
            request = request.newBuilder().addHeader("Cookie", cookies.toString()).build();
        }
        return chain.proceed(request);
    }
}
