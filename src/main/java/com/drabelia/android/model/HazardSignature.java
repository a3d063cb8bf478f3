/*
 * Represents a signature attached to a job, stored by uuid and passed between components as a
 * Parcelable. create gives a new signature a random uuid and the optional permission. incomplete
 * checks for a signer name and a non-empty pointLists entry in the JSON value before the signature
 * counts as done.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.HazardSignatureDaoImpl;
import com.drabelia.android.util.VWLog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable(daoClass = HazardSignatureDaoImpl.class, tableName = "hazard_signatures")
public class HazardSignature implements Parcelable {

    private static final String TAG = "HazardSignature";

    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_ID = "id";

    /**
     * Allowed values of permission; create picks OPTIONAL.
     */
    public static final String REQUIRED = "required";
    public static final String OPTIONAL = "optional";

    public static final String SIGNED_BY_NAME = "signed_by_name";
    public static final String SIGNATURE = "value";

    @Expose
    @DatabaseField
    public long id;

    @Expose
    @DatabaseField(id = true)
    public String uuid;

    @Expose
    @DatabaseField
    public String signed_by_name;

    @Expose
    @DatabaseField
    public String value;

    @Expose
    @DatabaseField
    public String permission;

    @DatabaseField(foreign = true)
    public Job job;

    public HazardSignature() {
        // for ORMLite
    }

    public static HazardSignature create() {
        HazardSignature signature = new HazardSignature();
        signature.uuid = UUID.randomUUID().toString();
        signature.permission = HazardSignature.OPTIONAL;

        return signature;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * job is not written, so a signature rebuilt from a Parcel has no job until one is set.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.uuid);
        dest.writeString(this.signed_by_name);
        dest.writeString(this.value);
        dest.writeString(this.permission);
    }

    protected HazardSignature(Parcel in) {
        this.id = in.readLong();
        this.uuid = in.readString();
        this.signed_by_name = in.readString();
        this.value = in.readString();
        this.permission = in.readString();
    }

    /**
     * Returns true when value is null, or when it is not valid JSON or lacks a "pointLists" key;
     * in that case the failure is logged and pointListsString stays empty. It also returns true
     * when that string is empty, or when signed_by_name is null or empty. Example: value
     * {"pointLists":"x"} with signed_by_name "A" gives false, while the same value with an empty
     * name gives true.
     */
    public boolean incomplete() {
        if (value == null) return true;

        String pointListsString = "";
        try {
            JSONObject jsonObject = new JSONObject(value);
            pointListsString = jsonObject.getString("pointLists");
        } catch(JSONException e) {
            VWLog.i(TAG, "Can't parse signature JSON");
        }

        return signed_by_name == null || signed_by_name.isEmpty() || pointListsString.isEmpty();
    }

    public static final Parcelable.Creator<HazardSignature> CREATOR = new Parcelable.Creator<HazardSignature>() {
        public HazardSignature createFromParcel(Parcel source) {
            return new HazardSignature(source);
        }

        public HazardSignature[] newArray(int size) {
            return new HazardSignature[size];
        }
    };
}
