package com.drabelia.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The proof of delivery of a job as last captured on the device: the receiver's name and
 * signature and/or a photo. Each change also queues a ProofOfDeliveryUpdate. Local only.
 */
@DatabaseTable(tableName = "proofs_of_delivery")
public class ProofOfDelivery {
    public static final String COLUMN_JOB_ID = "job_id";
    public static final String COLUMN_SIGNED_AT = "signed_at";
    public static final String COLUMN_PHOTO_FILENAME = "photo_filename";

    @DatabaseField(generatedId = true)
    Long id;

    @DatabaseField(columnName = COLUMN_JOB_ID)
    long job_id;

    /**
     * Epoch milliseconds of the last change.
     */
    @DatabaseField(columnName = COLUMN_SIGNED_AT)
    long signed_at;

    @DatabaseField
    String signed_by;

    @DatabaseField
    String signature_json;

    /**
     * Absolute path of the photo file.
     */
    @DatabaseField(columnName = COLUMN_PHOTO_FILENAME)
    String photo_filename;

    public ProofOfDelivery() {
        // for ORMLite
    }

    public long getJobId() {
        return job_id;
    }

    public void setJobId(long jobId) {
        this.job_id = jobId;
    }

    public long getTime() {
        return signed_at;
    }

    public void setTime(long time) {
        this.signed_at = time;
    }

    public String getName() {
        return signed_by;
    }

    public void setName(String name) {
        this.signed_by = name;
    }

    public String getSignatureJson() {
        return signature_json;
    }

    public void setSignatureJson(String signatureJson) {
        this.signature_json = signatureJson;
    }

    public String getPhotoFilename() {
        return photo_filename;
    }

    public void setPhotoFilename(String photoFilename) {
        this.photo_filename = photoFilename;
    }

    @Override
    public String toString() {
        return String.format("[ProofOfDelivery job=%d signed_at=%d by=%s photo=%s]", job_id, signed_at,
                signed_by, photo_filename);
    }
}
