/*
 * Represents one chat message as a row in messaging_messages, as JSON through Gson, and as a
 * DisplayableChatMessage for display. Messages built by from() from received data start unsynced,
 * while the isSynced column is declared with default 1. isNew lives only in memory and is neither
 * stored nor serialized. getUpdateEntity builds a small payload of body and id for sending, and
 * getDate prefers the server's timestamp over the local one.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.UnsyncedChatMessageDaoImpl;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.ui.messaging.model.ReceivedMessageData;
import com.drabelia.android.util.UUIDs;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@DatabaseTable(tableName = "messaging_messages", daoClass = UnsyncedChatMessageDaoImpl.class)
public class MessagingMessage implements DisplayableChatMessage {

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IS_SYNCED = "isSynced";
    public static final String COLUMN_THREAD_ID = "thread";
    public static final String COLUMN_READ = "read";

    /**
     * String primary key, taken from the received data or set by generateId.
     */
    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    public String id;

    @DatabaseField
    @Expose
    @SerializedName("body")
    public String body;

    @DatabaseField
    @Expose
    @SerializedName("thread")
    public String thread;

    @DatabaseField(dataType = DataType.DATE_LONG)
    @Expose
    @SerializedName("updated_at")
    public Date updatedAt;

    @DatabaseField(dataType = DataType.DATE_LONG)
    @Expose
    @SerializedName("created_at")
    public Date createdAt;

    @DatabaseField(dataType = DataType.DATE_LONG)
    @Expose
    @SerializedName("server_created_at")
    public Date serverCreatedAt;

    /**
     * The column defaults to 0, and getSenderId also maps null to 0.
     */
    @DatabaseField(defaultValue = "0")
    @Expose
    @SerializedName("sender_id")
    private Long senderId;

    @DatabaseField
    @Expose
    @SerializedName("sender_type")
    private String senderType;

    @DatabaseField
    @Expose
    @SerializedName("receiver_id")
    private Long receiverId;

    @DatabaseField
    @Expose
    @SerializedName("receiver_type")
    private String receiverType;

    @DatabaseField
    @Expose
    @SerializedName("reference_id")
    private Long referenceId;

    @DatabaseField
    @Expose
    @SerializedName("reference_type")
    private String referenceType;

    @DatabaseField
    @Expose
    @SerializedName("type")
    private String type;

    @DatabaseField
    @Expose
    @SerializedName("from_user_id")
    public Long fromUserId = null;

    @DatabaseField
    @Expose
    @SerializedName("from_user_name")
    public String fromUserName = null;

    @DatabaseField
    @Expose
    @SerializedName("sender_address")
    private String senderAddress;

    @DatabaseField
    @Expose
    @SerializedName("receiver_address")
    private String receiverAddress;

    /**
     * The column is declared with default 1, but a freshly constructed object holds Java's false
     * until it is set.
     */
    @DatabaseField(defaultValue = "1")
    private boolean isSynced;

    private boolean isNew = false;

    /**
     * DataType.SERIALIZABLE stores the whole map as Java-serialized bytes in one column.
     */
    @Expose
    @SerializedName("read_by_users")
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public HashMap<Long, String> readByUsers;

    /**
     * Defaults to true, so a message not built through from() counts as read.
     */
    @DatabaseField
    public boolean read = true;

    public MessagingMessage() {}

    /**
     * Overwrites any existing id. Call it before saving a locally composed message, because id is
     * the table key and getDisplayId dereferences it.
     */
    public void generateId() {
        id = UUIDs.timeBased().toString();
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
    public long getSenderId() {
        return senderId == null ? 0l : senderId;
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
        // Falls back to the local creation time until the server has stamped the message.
        return serverCreatedAt == null ? createdAt : serverCreatedAt;
    }

    @Override
    public long getDisplayId() {
        // Derives a long from the string id's hashCode, so different ids can collide, and a null
        // id throws.
        return id.hashCode();
    }

    @Override
    public boolean isNew() {
        return this.isNew;
    }

    @Override
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isSynced() {
        return this.isSynced;
    }

    public boolean setIsSynced() {
        return this.isSynced;
    }

    @Override
    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    @Override
    public boolean isRead() {
        return read;
    }

    /**
     * Includes only body and id, passed to JsonWrapper.wrap under the "message" key.
     */
    public Map getUpdateEntity() {
        Map entity = new HashMap();
        entity.put("body", body);
        entity.put("id", id);

        return JsonWrapper.wrap("message", entity);
    }

    /**
     * Copies received data into an unsynced message. readByUsers is copied into a new map, or an
     * empty one when absent, so later changes to the source map do not reach the message. read
     * comes from data.isRead() rather than from the field's default of true.
     */
    public static MessagingMessage from(ReceivedMessageData data) {
        MessagingMessage message = new MessagingMessage();
        message.isSynced = false;
        message.id = data.id;
        message.thread = data.threadId;
        message.createdAt = data.createdAt;
        message.body = data.body;
        message.fromUserId = data.fromUserId;
        message.fromUserName = data.fromUserName;
        message.senderType = data.senderType;

        message.senderId = data.getSenderId();
        message.fromUserName = data.fromUserName;

        message.readByUsers = data.readByUsers == null ? new HashMap<Long, String>() : new HashMap<>(data.readByUsers);

        message.serverCreatedAt = data.serverCreatedAt;
        message.read = data.isRead();

        return message;
    }
}
