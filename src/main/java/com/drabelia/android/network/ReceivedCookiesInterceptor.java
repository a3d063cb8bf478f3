package com.drabelia.android.network;

import android.text.TextUtils;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Response;
import com.drabelia.android.App;
import com.drabelia.android.util.PrefsHelper;

import java.io.IOException;

/**
 * Keeps the cookies the server sets, as "name=value", for {@link AddCookiesInterceptor}: the
 * "user_credentials" cookie in the user-credential pref, any other cookie (the server's session)
 * in the session-id pref. A kept cookie that the server sets to an empty value is removed.
 */
public class ReceivedCookiesInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        PrefsHelper prefs = App.prefs();
        for (String header : response.headers("Set-Cookie")) {
            // Only the leading name=value pair is kept; attributes such as Path or Expires are not.
            String pair = header.split(";", 2)[0].trim();
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            String value = pair.substring(eq + 1).trim();
            String stored = value.isEmpty() ? null : name + "=" + value;

            if (PrefsHelper.USER_CREDENTIALS.equals(name)) {
                if (!TextUtils.equals(stored, prefs.getUserCredentialCookie())) {
                    prefs.setUserCredentialCookie(stored);
                }
            } else {
                String current = prefs.getSessionId();
                // Removing some other cookie must not drop the stored session.
                boolean sameCookie = current != null && current.startsWith(name + "=");
                if ((stored != null || sameCookie) && !TextUtils.equals(stored, current)) {
                    prefs.setSessionId(stored);
                }
            }
        }
        return response;
    }
}
