package com.drabelia.android.exception;

/**
 * Reported when a job that should have a date (start, end) gives none; names the job and the
 * method that returned null.
 */
public class InvalidDateInJobException extends Exception {

    public InvalidDateInJobException(Long jobId, String method) {
        super(String.format("Job %s: %s returned no date", jobId, method));
    }
}
