package com.drabelia.android.ui.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a messaging push from the server: model names the kind of record (e.g.
 * "Messaging::Thread", "Messaging::ThreadsForUser", "Messaging::Message"), action what happened to
 * it (create, update, destroy, typing) and data the record itself.
 */
public class ServerMessage<T> {
    @Expose
    @SerializedName("model")
    public String model;
    @Expose
    @SerializedName("action")
    public String action;
    @Expose
    @SerializedName("data")
    public T data;
}
