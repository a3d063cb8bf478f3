/*
 * Models a messaging thread that is both an ORMLite row in "messaging_threads" and a Gson-mapped
 * server object. createNew builds an unsynced local thread from the compose form's data and the
 * known contacts. getUpdateEntity turns that thread into the wrapped map sent to the server.
 * getThreadUsers and toString turn the stored recipients into display text. The isSynced,
 * pendingDeleteAfter, user_ids and jobData fields carry no @Expose.
 */
package com.drabelia.android.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.R;
import com.drabelia.android.db.dao.MessageThreadDaoImpl;
import com.drabelia.android.model.wrapper.JsonWrapper;
import com.drabelia.android.ui.messaging.model.CreateThreadData;
import com.drabelia.android.ui.messaging.model.ServerMessage;
import com.drabelia.android.util.UUIDs;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@DatabaseTable(daoClass = MessageThreadDaoImpl.class, tableName = "messaging_threads")
public class MessagingThread {

    public static final String COLUMN_THREAD_ID = "id";
    public static final String COLUMN_SUMMARY = "summary";
    public static final String COLUMN_JOB_ID = "jobId";
    public static final String COLUMN_LAST_REPLY_AT = "lastReplyAt";
    public static final String COLUMN_UPDATED_AT = "updatedAt";
    public static final String COLUMN_IS_SYNCED = "isSynced";
    public static final String COLUMN_READ = "read";
    public static final String COLUMN_PENDING_DELETE_AFTER = "pendingDeleteAfter";

    public static final String KEY_JOB_ID = "jobId";
    public static final String KEY_JOB_CUSTOMER = "jobCustomer";
    public static final String KEY_JOB_TEMPLATE = "jobTemplate";

    /**
     * Gson needs a TypeToken here because the generic ServerMessage<MessagingThread> type is
     * erased at runtime, and a plain class literal would lose the type argument.
     */
    public static Type serverDataTypeToken = new TypeToken<ServerMessage<MessagingThread>>() {}.getType();

    @DatabaseField(id = true)
    @Expose
    @SerializedName("id")
    public String id;

    /**
     * The column defaults to true ("1"). createNew sets it to false so that a locally composed
     * thread stands apart from rows whose flag is true.
     */
    @DatabaseField(defaultValue = "1")
    public boolean isSynced = true;

    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date pendingDeleteAfter;

  @DatabaseField
  @Expose
  @SerializedName("type")
  public String type;

    @DatabaseField
    @Expose
    @SerializedName("subject")
    public String subject;

    @DatabaseField
    @Expose
    @SerializedName("read")
    public boolean read;

    @DatabaseField
    @Expose
    @SerializedName("summary")
    public String summary;

    @DatabaseField(dataType = DataType.DATE_LONG)
    @Expose
    @SerializedName("updated_at")
    public Date updatedAt;

    @DatabaseField
    @Expose
    @SerializedName("last_reply_user_name")
    public String lastReplyUserName;

    @DatabaseField
    @Expose
    @SerializedName("last_reply_at")
    public Date lastReplyAt;

    @DatabaseField
    @Expose
    @SerializedName("last_reply_user_id")
    public Long lastReplyUserId;

    @DatabaseField
    @Expose
    @SerializedName("partner_id")
    public Long partnerId;

    @DatabaseField
    @Expose
    @SerializedName("job_id")
    public Long jobId;

    @DatabaseField
    @Expose
    @SerializedName("all_workers")
    public boolean allWorkers;

    @DatabaseField
    @Expose
    @SerializedName("all_dispatchers")
    public boolean allDispatchers;

    @DatabaseField
    @Expose
    @SerializedName("to_partner")
    public boolean toPartner;

    @DatabaseField
    @Expose
    @SerializedName("to_partner_customer")
    public boolean toPartnerCustomer;

    @DatabaseField
    @Expose
    @SerializedName("created_by_user_id")
    public Long createdByUserId;

    /**
     * Maps user id to display name. It is stored as a serialized blob, so it cannot be queried by
     * column.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    @Expose
    @SerializedName("users")
    public HashMap<Long, String> users;

    @Expose
    @SerializedName("messages")
    public List<MessagingMessage> messages;

    public Map<String, String> jobData;

    /**
     * The recipient ids chosen in the compose form. Only getUpdateEntity sends them to the server.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<Long> user_ids;

    /**
     * Threads with no reply yet fall back to updatedAt, so the result is null only when both dates
     * are null.
     */
    public Date getDisplayTime() {
      return lastReplyAt == null ? updatedAt : lastReplyAt;
    }

    /**
     * A jobId of -1 means no job, so jobId stays null. Only contacts whose id is in
     * messageRecipients get into users; a null contacts list leaves users empty. The id comes from
     * a time-based UUID.
     */
    public static MessagingThread createNew(CreateThreadData threadData, List<MessagingContact> contacts) {
        MessagingThread thread = new MessagingThread();
        thread.id = UUIDs.timeBased().toString();
        if(null != threadData.threadDataAboutJob
                && threadData.threadDataAboutJob != -1) {
            thread.jobId = threadData.threadDataAboutJob;
        }
        thread.isSynced = false;
        thread.users = new HashMap<>();
        if(null != contacts) {
            for (MessagingContact c : contacts) {
                if (threadData.messageRecipients.contains(c.id)) {
                    thread.users.put(c.id, c.name);
                }
            }
        }

        thread.subject = threadData.threadDataSubject;
        thread.allDispatchers = threadData.messageToDispatcher;
        thread.toPartner = threadData.messageToPartnerDispatcher;
        thread.toPartnerCustomer = threadData.messageToPartnerCustomer;
        thread.partnerId = threadData.messageToPartnerId;
        thread.user_ids = threadData.messageRecipients;

        return thread;
    }

  /**
   * The "me" label goes in at index 0, ahead of the all-dispatchers label. Names match
   * case-insensitively. For users {Ann, Bob, Cy, Dee, Me} with loggedInUserName "me" and condense
   * set, the result is "<me>, Ann +3", where Ann is the first name in map order.
   */
  public String getThreadUsers(Context context, String loggedInUserName, List<Partner> partners, boolean condense) {
    List<String> items = new ArrayList<>();

    if (allDispatchers) {
      items.add(context.getString(R.string.thread_all_dispatchers));
    }

    if (allWorkers) {
      items.add(context.getString(R.string.thread_all_workers));
    } else if (users != null && !users.isEmpty()) {
      List<String> dispatchers = new ArrayList<>(users.size() - 1);
      for (String s : users.values()) {
        if (!s.equalsIgnoreCase(loggedInUserName)) {
          dispatchers.add(s);
        } else {
          items.add(0, context.getString(R.string.me));
        }
      }
      if (dispatchers.size() >= 4 && condense) {
        items.add(dispatchers.iterator().next() + " +" + (dispatchers.size() - 1));
      } else if (!dispatchers.isEmpty()) {
        items.add(TextUtils.join(", ", dispatchers));
      }
    }

    // Only the first partner in the list names the partner. An empty or null list uses the default
    // partner text.
    if (partnerId != null && partnerId > 0) {
      String partnerName;
      if (partners != null && !partners.isEmpty()) {
        partnerName = partners.get(0).name;
      } else {
        Resources r = context.getResources();
        partnerName = r.getString(R.string.default_partner_text);
      }
      if (toPartner) {
        items.add(context.getString(R.string.messaging_partner_role_dispatcher, partnerName));
      }
      if (toPartnerCustomer) {
        items.add(context.getString(R.string.messaging_partner_role_customer, partnerName));
      }
    }

    return TextUtils.join(", ", items);
  }

    /**
     * Copies only pendingDeleteAfter from the other thread.
     */
    public void copyLocalFieldsFrom(MessagingThread other) {
        pendingDeleteAfter = other.pendingDeleteAfter;
    }

    /**
     * to_partner_customer is sent only when true and partner_id only when non-null. job_id is left
     * out when it is null or -1. The map is passed to JsonWrapper.wrap under "messaging_thread".
     */
    public Map getUpdateEntity() {
        Map<String, Object> values = new HashMap<>();
        values.put("id", this.id);
        values.put("all_dispatchers", this.allDispatchers);
        if(toPartnerCustomer) {
            values.put("to_partner_customer", true);
        }
        if(null != this.partnerId) {
            values.put("partner_id", this.partnerId);
        }
        values.put("user_ids", user_ids);
        values.put("subject", this.subject);
        if(null != this.jobId
                && this.jobId != -1) {
            values.put("job_id", this.jobId);
        }

        return JsonWrapper.wrap("messaging_thread", values);
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    /**
     * When users is null, the result is just the subject.
     */
    @Override
    public String toString() {
      if (users != null) {
        return subject + ": " + TextUtils.join(", ", users.values());
      }
      return subject;
    }

}
