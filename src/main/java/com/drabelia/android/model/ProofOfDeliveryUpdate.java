package com.drabelia.android.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;

/**
 * A snapshot of a ProofOfDelivery waiting to be uploaded. The sender renders it into one image
 * (ProofOfDeliveryBuilder) and posts it, or deletes the server's proof when it is empty.
 */
@DatabaseTable(tableName = "pod_updates")
public class ProofOfDeliveryUpdate extends AbstractUpdate {

    @DatabaseField
    public Long job_id;

    /**
     * Epoch milliseconds.
     */
    @DatabaseField
    public long signed_at;

    @DatabaseField
    public String signed_by;

    @DatabaseField
    public String signature_json;

    @DatabaseField
    public String photo_filename;

    public ProofOfDeliveryUpdate() {
    }

    public ProofOfDeliveryUpdate(ProofOfDelivery pod) {
        this.job_id = pod.getJobId();
        this.signed_at = pod.getTime();
        this.signed_by = pod.getName();
        this.signature_json = pod.getSignatureJson();
        this.photo_filename = pod.getPhotoFilename();
    }

    /**
     * True when there is neither a signature nor a photo to send.
     */
    public boolean empty() {
        // A signature pad cleared with erase() saves "{}": no strokes, no signer.
        boolean noSignature = signature_json == null || signature_json.isEmpty() || "{}".equals(signature_json);
        boolean noPhoto = photo_filename == null || photo_filename.isEmpty();
        return noSignature && noPhoto;
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: job_id=%d, signed_by=%s, photo=%s",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                job_id,
                signed_by,
                photo_filename);
    }
}
