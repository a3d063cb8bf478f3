package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;

/**
 * A request to email a job's status report (REPORT_TYPE_STATUS) or invoice (REPORT_TYPE_INVOICE)
 * to a comma-separated list of addresses. The update itself is the request body.
 */
@DatabaseTable(tableName = "email_updates")
public class EmailUpdate extends AbstractUpdate {
    public static final int REPORT_TYPE_STATUS = 1;
    public static final int REPORT_TYPE_INVOICE = 2;

    @DatabaseField
    public Long job_id;

    @DatabaseField
    public int report_type;

    @Expose
    @DatabaseField
    public String emails;

    public EmailUpdate() {
    }

    public EmailUpdate(Long jobId, String emails, int reportType) {
        this.job_id = jobId;
        this.emails = emails;
        this.report_type = reportType;
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: job_id=%d, report_type=%d, emails=%s",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                job_id,
                report_type,
                emails);
    }
}
