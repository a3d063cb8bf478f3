package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.ISO8601Serializer;

import java.util.Date;

/**
 * The worker going on or off shift, posted as {"shift": update} with the device time. end_at is
 * the automatic shift-on time chosen when going off shift, if any. The table keeps ORMLite's
 * default name "shiftstateupdate", which raw SQL elsewhere relies on.
 */
@DatabaseTable
public class ShiftStateUpdate extends AbstractUpdate {
    public static final String ACTION_ON = "on";
    public static final String ACTION_OFF = "off";

    @Expose
    @DatabaseField
    private String action;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date start_at;

    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG)
    public Date end_at;

    public ShiftStateUpdate() {
    }

    /**
     * action is ACTION_ON or ACTION_OFF; the change starts now.
     */
    public ShiftStateUpdate(String action) {
        this.action = action;
        this.start_at = new Date(update_time.getTime());
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return String.format("%s [%s]: action=%s, start_at=%s, end_at=%s",
                getClass().getSimpleName(),
                ISO8601Serializer.iso8601Date(getUpdateTime()),
                action,
                ISO8601Serializer.iso8601Date(start_at),
                ISO8601Serializer.iso8601Date(end_at));
    }
}
