package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.BeaconDaoImpl;

import java.util.Date;

/**
 * One recorded position fix of the device, queued for upload inside an Octane2 telemetry
 * message. sent stays null until the fix has been uploaded; sent rows are pruned later.
 */
@DatabaseTable(tableName = "beacons", daoClass = BeaconDaoImpl.class)
public class Beacon {
    public static final String COLUMN_EFFECTIVE_AT = "effective_at";
    public static final String COLUMN_SENT = "sent";

    /**
     * Local row id; an int so it can key a SparseArray of map markers.
     */
    @DatabaseField(generatedId = true)
    public int local_id;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG, columnName = COLUMN_EFFECTIVE_AT)
    public Date effective_at;

    @DatabaseField(canBeNull = true, dataType = DataType.DATE_LONG, columnName = COLUMN_SENT)
    public Date sent;

    @Expose
    @DatabaseField
    public double lat;

    @Expose
    @DatabaseField
    public double lng;

    /**
     * Metres above the WGS84 ellipsoid.
     */
    @Expose
    @DatabaseField
    public double altitude;

    /**
     * km/h.
     */
    @Expose
    @DatabaseField
    public double speed;

    /**
     * Battery charge in percent.
     */
    @Expose
    @DatabaseField
    public double device_battery_level;

    /**
     * Horizontal accuracy in metres.
     */
    @Expose
    @DatabaseField
    public float gps_accuracy;

    /**
     * Bearing in degrees.
     */
    @Expose
    @DatabaseField
    public float heading;

    public Beacon() {
        // for ORMLite
    }

    @Override
    public String toString() {
        return String.format("[Beacon %d %s (%f,%f) sent=%s]", local_id, effective_at, lat, lng, sent);
    }
}
