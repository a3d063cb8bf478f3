/*
 * Shape of a thread-deleted push from the server.
 */
package com.drabelia.android.ui.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * A thread the server has deleted.
 */
public class ThreadDestroyData {
    /**
     * The full generic type is passed to Gson so that data is parsed as ThreadDestroyData.
     */
    public static final Type serverDataTypeToken = new TypeToken<ServerMessage<ThreadDestroyData>>(){}.getType();

    @Expose
    @SerializedName("id")
    public String id;
}
