package com.drabelia.android.ui.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

/**
 * A change to a chat message pushed by the server: who has read it, and when it changed.
 */
public class UpdatedMessageData {
    public static final Type serverDataTypeToken = new TypeToken<ServerMessage<UpdatedMessageData>>(){}.getType();

    @Expose
    @SerializedName("id")
    public String id;
    @Expose
    @SerializedName("read_by_users")
    public HashMap<Long, String> read_by_users;
    @Expose
    @SerializedName("updated_at")
    public Date updated_at;
}
