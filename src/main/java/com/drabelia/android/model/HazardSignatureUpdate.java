package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.HazardSignatureUpdateDaoImpl;
import com.drabelia.android.model.wrapper.JsonWrapper;

import java.util.Map;

@DatabaseTable(tableName = "hazard_signature_updates", daoClass = HazardSignatureUpdateDaoImpl.class)
public class HazardSignatureUpdate extends AbstractUpdate {
    @Expose
    @DatabaseField(canBeNull = false)
    public String uuid;

    @Expose
    @DatabaseField
    public String signed_by_name;

    @Expose
    @DatabaseField
    public String signature;

    @Expose
    @SerializedName("id")
    @DatabaseField
    public Long _id;

    @Expose
    @SerializedName("_destroy")
    @DatabaseField
    public Boolean destroy;

    /**
     * Stored locally to group updates by job but not exposed in the JSON.
     */
    @DatabaseField
    public Long jobId;


    /**
     * The update carries the signature's own uuid. The signature's job must be set, since its _id
     * is read.
     */
    public static HazardSignatureUpdate build(HazardSignature hazardSignature) {
        HazardSignatureUpdate hazardUpdate = new HazardSignatureUpdate();
        hazardUpdate.uuid = hazardSignature.uuid;
        hazardUpdate._id = hazardSignature.id;
        hazardUpdate.signature = hazardSignature.value;
        hazardUpdate.signed_by_name = hazardSignature.signed_by_name;
        hazardUpdate.jobId = hazardSignature.job._id;
        return hazardUpdate;
    }

    /**
     * Returns null when the signature has no uuid. As build, it keeps the signature's own uuid, and
     * sets _destroy so the server side removes it.
     */
    public static HazardSignatureUpdate deleteFor(HazardSignature hazardSignature) {
        if (hazardSignature.uuid == null) return null;

        HazardSignatureUpdate update = new HazardSignatureUpdate();
        update.destroy = true;
        update.uuid = hazardSignature.uuid;
        update.jobId = hazardSignature.job._id;
        update._id = hazardSignature.id;

        return update;
    }

    /**
     * Nests this update under "declaration_signatures_attributes" inside a "job" wrapper for the
     * request body.
     */
    public Map getUpdateBody() {
        return JsonWrapper.wrap(
                "job",
                JsonWrapper.wrapInList("declaration_signatures_attributes", this)
        );
    }

    @Override
    public String toString() {
        return "";
    }
}
