/*
 * Builds the sign-in request body by putting a map of the email and password under the single key
 * user_session; the returned Login is that outer map.
 */
package com.drabelia.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of the sign-in request: {"user_session": {"email": ..., "password": ...}}.
 */
public class Login extends HashMap<String, Object> {

    public static Login build(String email, String password) {
        Map<String, Object> credentials = new HashMap<>();
        credentials.put("email", email);
        credentials.put("password", password);
        Login login = new Login();
        login.put("user_session", credentials);
        return login;
    }
}
