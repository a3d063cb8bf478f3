/*
 * Shape of a typing push: the thread and the user typing in it.
 */
package com.drabelia.android.ui.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Someone is typing in a thread.
 */
public class ThreadTypingData {
    /**
     * Passed to Gson so the envelope's data is parsed as ThreadTypingData.
     */
    public static final Type serverDataTypeToken = new TypeToken<ServerMessage<ThreadTypingData>>(){}.getType();

    @Expose
    @SerializedName("thread_id")
    public String threadId;
    @Expose
    @SerializedName("user")
    public User user;

    /**
     * Fields the server leaves out stay null.
     */
    public static class User {
        @Expose
        @SerializedName("id")
        public Long id;
        @Expose
        @SerializedName("name")
        public String name;
    }
}
