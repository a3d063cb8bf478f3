package com.drabelia.android.model;

import com.google.gson.annotations.Expose;

/**
 * Sign-in details read from a set-up barcode (JSON).
 */
public class LoginData {
    @Expose
    public String server;

    @Expose
    public String user_credentials;

    @Expose
    public String email;

    @Expose
    public String password;
}
