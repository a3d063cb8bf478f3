package com.drabelia.android.model;

import com.google.gson.annotations.Expose;

/**
 * Body of a job decline that gives one of the account's canned responses as the reason:
 * {"job": {"confirmation": "declined", "canned_response_id": id}}.
 */
public class DeclineWithResponse {
    @Expose
    public Body job;

    public static class Body {
        @Expose
        public String confirmation;

        @Expose
        public long canned_response_id;
    }

    /**
     * jobId is the URL's; it is not repeated in the body.
     */
    public DeclineWithResponse(long jobId, long cannedResponseId) {
        this.job = new Body();
        this.job.confirmation = Job.CONFIRMATION_STATE_DECLINED;
        this.job.canned_response_id = cannedResponseId;
    }
}
