package com.drabelia.android.network.exception;

/**
 * Thrown by a sync step when the server rejected the user's access token (HTTP 403), so the sync
 * stops and the user has to sign in again.
 */
public class UserLoggedOutException extends Exception {
    public UserLoggedOutException() {
        super("The user has been logged out by the server");
    }
}
