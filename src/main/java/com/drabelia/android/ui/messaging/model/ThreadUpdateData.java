package com.drabelia.android.ui.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * A change to a thread pushed by the server. Fields the server left out stay null and are not
 * applied.
 */
public class ThreadUpdateData {
    public static final Type serverDataTypeToken = new TypeToken<ServerMessage<ThreadUpdateData>>(){}.getType();

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("updated_at")
    public Date updatedAt;
    @Expose
    @SerializedName("summary")
    public String summary;
    @Expose
    @SerializedName("last_reply_at")
    public Date lastReplyAt;
    @Expose
    @SerializedName("read")
    public Boolean read;
}
