package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.CustomerDaoImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * A customer of the account, streamed from customers.json. The mapped fields are the ones the
 * lists query; everything else (contacts, their emails and locations) stays in the raw JSON kept
 * in json. lat, lng and formatted_address come from the delivery contact's location.
 */
@DatabaseTable(tableName = "customers", daoClass = CustomerDaoImpl.class)
public class Customer {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IS_GEOCODED = "is_geocoded";

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = COLUMN_ID)
    public Long _id;

    @Expose
    @DatabaseField(columnName = COLUMN_NAME)
    public String name;

    @Expose
    @DatabaseField
    public String notes;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date updated_at;

    /**
     * The customer's JSON element as received; set by the fetcher.
     */
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String json;

    @DatabaseField(columnName = COLUMN_IS_GEOCODED)
    public boolean is_geocoded;

    @DatabaseField(canBeNull = true)
    public Double lat;

    @DatabaseField(canBeNull = true)
    public Double lng;

    @DatabaseField(canBeNull = true)
    public String formatted_address;

    public Customer() {
        // for ORMLite
    }

    /**
     * Null when there is no stored JSON or it does not parse.
     */
    public JSONObject getParsedJson() {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getDeliveryEmail() {
        return getContactEmail("delivery_contact");
    }

    public String getBillingEmail() {
        return getContactEmail("billing_contact");
    }

    /**
     * The contact's "email", or null when the contact, the key or its value is missing or empty.
     */
    private String getContactEmail(String contactKey) {
        JSONObject parsed = getParsedJson();
        if (parsed == null) {
            return null;
        }
        JSONObject contact = parsed.optJSONObject(contactKey);
        if (contact == null || contact.isNull("email")) {
            return null;
        }
        String email = contact.optString("email", "").trim();
        return email.isEmpty() ? null : email;
    }

    /**
     * The delivery location as stored from the delivery contact; null when it has no coordinates.
     */
    public LocationAttributes getDeliveryLocationAttributes() {
        if (lat == null || lng == null) {
            return null;
        }
        return new LocationAttributes(lat, lng, formatted_address);
    }

    @Override
    public String toString() {
        return name;
    }
}
