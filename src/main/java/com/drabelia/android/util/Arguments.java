/*
 * Static helpers that write job-related values into an Intent or Bundle under fixed keys and read
 * them back. The put and get methods must use the same keys, so values written through this class
 * should also be read through it.
 */
package com.drabelia.android.util;

import android.content.Intent;
import android.os.Bundle;

import com.drabelia.android.model.Job;

public class Arguments {

    /**
     * The keys carry the package-name prefix so that they do not collide with other extras.
     */
    private static final String ARGUMENT_JOB_ID = "com.drabelia.android.JOB_ID";
    private static final String ARGUMENT_JOB_DISPLAY_ID = "com.drabelia.android.JOB_DISPLAY_ID";
    private static final String ARGUMENT_JOB_LAUNCH_STRING = "com.drabelia.android.JOB_LAUNCH_STRING";
    private static final String ARGUMENT_JOB_IS_QUOTE = "com.drabelia.android.JOB_IS_QUOTE";

    public static void putJobIds(Intent intent, Job job) {
        intent.putExtra(ARGUMENT_JOB_ID, job._id);
        intent.putExtra(ARGUMENT_JOB_DISPLAY_ID, job.display_id);
    }

    public static void putJobIds(Bundle args, Job job) {
        args.putLong(ARGUMENT_JOB_ID, job._id);
        args.putString(ARGUMENT_JOB_DISPLAY_ID, job.display_id);
    }

    public static void putJobIds(Intent intent, long id_job, String display_id) {
        intent.putExtra(ARGUMENT_JOB_ID, id_job);
        intent.putExtra(ARGUMENT_JOB_DISPLAY_ID, display_id);
    }

    public static void putJobIds(Bundle args, long id_job, String display_id) {
        args.putLong(ARGUMENT_JOB_ID, id_job);
        args.putString(ARGUMENT_JOB_DISPLAY_ID, display_id);
    }

    /**
     * Throws rather than returning a default. It throws when the bundle is null, and when the id
     * is missing, because a missing id reads as -1.
     */
    public static long getJobId(Bundle args) {
        if (args != null) {
            // -1 is the "not set" marker, so a job id that really equals -1 is also rejected.
            long id_job = args.getLong(ARGUMENT_JOB_ID, -1);
            if (id_job != -1) {
                return id_job;
            } else {
                throw new IllegalStateException("Invalid job id");
            }
        } else {
            throw new IllegalStateException("Invalid bundle");
        }
    }

    public static long getJobId(Intent intent) {
        // An intent without extras gives a null bundle, which raises "Invalid bundle".
        return getJobId(intent.getExtras());
    }

    public static String getLaunchString(Bundle args) {
        if (args != null) {
            // A missing launch string returns null, but a null bundle throws.
            return args.getString(ARGUMENT_JOB_LAUNCH_STRING);
        } else {
            throw new IllegalStateException("Invalid bundle");
        }
    }

    public static String getLaunchString(Intent intent) {
        return getLaunchString(intent.getExtras());
    }

    public static String getJobDisplayId(Bundle args) {
        if (args != null) {
            // Never returns null, for an existing bundle or a null one: a missing display id or a
            // missing bundle both give "".
            return args.getString(ARGUMENT_JOB_DISPLAY_ID, "");
        } else {
            return "";
        }
    }

    public static String getJobDisplayId(Intent intent) {
        return getJobDisplayId(intent.getExtras());
    }

    /**
     * Stores only the numeric id. A later getJobDisplayId on this bundle returns "" unless the
     * display id is put separately.
     */
    public static void putJobIds(Bundle args, long id_job) {
        args.putLong(ARGUMENT_JOB_ID, id_job);
    }

    public static void putJobIds(Intent intent, long id_job) {
        intent.putExtra(ARGUMENT_JOB_ID, id_job);
    }

    public static void putJobIsQuote(Intent intent, boolean job_is_quote) {
        intent.putExtra(ARGUMENT_JOB_IS_QUOTE, job_is_quote);
    }

    public static void putJobLaunchString(Intent intent, String launch_string) {
        intent.putExtra(ARGUMENT_JOB_LAUNCH_STRING, launch_string);
    }

    public static void putJobIsQuote(Bundle args, boolean job_is_quote) {
        args.putBoolean(ARGUMENT_JOB_IS_QUOTE, job_is_quote);
    }


    public static boolean isJobQuote(Bundle args) {
        // Unlike the other getters, this one has no null check on args. A missing key reads as
        // false.
        return args.getBoolean(ARGUMENT_JOB_IS_QUOTE, false);
    }
}
