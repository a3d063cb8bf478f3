/*
 * A chat message received from the server, mapped from JSON by Gson through the
 * `@Expose`/`@SerializedName` fields and shown to the UI through `DisplayableChatMessage`. Most
 * getters return a field as it is. The display id, read state and synced state are computed.
 * `isNew` carries no `@Expose` and starts true for each new instance.
 */
package com.drabelia.android.ui.messaging.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.drabelia.android.App;
import com.drabelia.android.model.DisplayableChatMessage;
import com.drabelia.android.util.PrefsHelper;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;

public class ReceivedMessageData implements DisplayableChatMessage {
    /**
     * Captures the full generic type `ServerMessage<ReceivedMessageData>` through an anonymous
     * `TypeToken` subclass, so the type argument survives erasure when it is handed to Gson.
     */
    public static final Type serverDataTypeToken = new TypeToken<ServerMessage<ReceivedMessageData>>(){}.getType();
    @Expose
    @SerializedName("body")
    public String body;
    @Expose
    @SerializedName("created_at")
    public Date createdAt;
    @Expose
    @SerializedName("from_user_id")
    public Long fromUserId;
    @Expose
    @SerializedName("from_user_name")
    public String fromUserName;
    @Expose
    @SerializedName("server_created_at")
    public Date serverCreatedAt;
    @Expose
    public String id;
    @Expose
    @SerializedName("read_by_users")
    public HashMap<Long, String> readByUsers;
    @Expose
    @SerializedName("thread_id")
    public String threadId;
    @Expose
    @SerializedName("type")
    public String type;
    @Expose
    @SerializedName("sender_type")
    public String senderType;
    @Expose
    @SerializedName("updated_at")
    public Date updatedAt;

    // For display
    private boolean isNew = true;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getSenderName() {
        return fromUserName;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getSenderType() {
        return senderType;
    }

    @Override
    public Date getDate() {
        return createdAt;
    }

    @Override
    public long getDisplayId() {
        // Uses the string id's hash, so equal id strings always share a display id while distinct
        // ids may collide; `id` must be non-null here.
        return id.hashCode();
    }

    @Override
    public boolean isNew() {
        return isNew;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public long getSenderId() {
        // Unboxes the `Long`, so `fromUserId` must be present or a `NullPointerException` is
        // thrown.
        return fromUserId;
    }

    @Override
    public boolean isRead() {
        // A message counts as read when the current user's id from the app preferences is a key of
        // `readByUsers`; the map's values are never consulted, and the map must be non-null.
        return readByUsers.containsKey(new PrefsHelper(App.get()).getUserId());
    }

    @Override
    public boolean isSynced() {
        return true;
    }

    @Override
    public void setIsSynced(boolean isSynced) {

    }
}
