package com.drabelia.android.model;

import java.util.Date;

/**
 * An entry of the job list, ordered by its ordering date.
 */
public abstract class JobListItem {
    public abstract Date getOrderingDate();

    public abstract Long getId();
}
