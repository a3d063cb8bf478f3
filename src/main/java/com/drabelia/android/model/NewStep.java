/*
 * Stores one step of a NewJob in new_steps and passes it through Parcels. The step's location
 * lives in three persisted columns and also in location_attributes, which is exposed for JSON but
 * has no column. getLocation rebuilds location_attributes from the columns on demand, and
 * setLocation keeps both forms in step. Steps are created by copying a template Step or another
 * NewStep, always with the parent job given.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.NewStepDaoImpl;
import com.drabelia.android.util.Parcels;

import java.util.Date;

@DatabaseTable(daoClass = NewStepDaoImpl.class, tableName = "new_steps")
public class NewStep implements Parcelable {
    public static final String COLUMN_HAZARDS_CONFIRMATION = "hazards_confirmation";

    @DatabaseField(generatedId = true)
    public Long id;

    @Expose
    @DatabaseField
    public String step_type;

    /**
     * Required foreign key, so job must be set before the step is saved. It is not written to a
     * Parcel; the NewJob Parcel constructor restores it.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    public NewJob job;

    /**
     * Sort key for NewJob.steps_attributes.
     */
    @DatabaseField
    public Integer sequence_order;

    @DatabaseField(canBeNull = true)
    private Double lat;

    @DatabaseField(canBeNull = true)
    private Double lng;

    @DatabaseField(canBeNull = true)
    private String formatted_address;

    /**
     * Has no DatabaseField, so it is absent after a reload or a Parcel round trip until
     * getLocation rebuilds it from lat and lng.
     */
    @Expose
    private LocationAttributes location_attributes;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date completed_at;

    @Expose
    @SerializedName("hazards_confirmation")
    @DatabaseField(columnName = COLUMN_HAZARDS_CONFIRMATION)
    public boolean hazardsConfirmation;

    public NewStep() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them.
     */
    private NewStep(Parcel in) {
        this.id = Parcels.readLong(in);
        this.step_type = Parcels.readString(in);
        this.sequence_order = Parcels.readInteger(in);
        this.lat = Parcels.readDouble(in);
        this.lng = Parcels.readDouble(in);
        this.formatted_address = Parcels.readString(in);
        this.hazardsConfirmation = Parcels.readBoolean(in);
        this.completed_at = Parcels.readDate(in);
    }

    public LocationAttributes getLocation() {
        // Builds and caches the object the first time both coordinates are present. If either
        // coordinate is missing, it returns null.
        if (location_attributes == null) {
            if (lat != null && lng != null) {
                location_attributes = new LocationAttributes(lat, lng, formatted_address);
            }
        }

        return location_attributes;
    }

    /**
     * Replaces only the exposed object; lat, lng and formatted_address keep their values. A step
     * loaded again from the database therefore rebuilds its location from those columns.
     */
    public void setLocationAttributes(LocationAttributes value) {
        location_attributes = value;
    }

    public void setLocation(LatLng latLng, String formattedAddress) {
        // A null position clears all four location values together.
        if (latLng == null) {
            lat = null;
            lng = null;
            formatted_address = null;
            location_attributes = null;
        } else {
            lat = latLng.latitude;
            lng = latLng.longitude;
            formatted_address = formattedAddress;
            location_attributes = new LocationAttributes(lat, lng, formattedAddress);
        }
    }

    /**
     * Maps the template Step's name into step_type. id stays null, so saving inserts a new row.
     */
    public static NewStep fromStep(Step step, NewJob job) {
        NewStep newStep = new NewStep();
        newStep.step_type = step.name;
        newStep.job = job;
        newStep.lat = step.latitude;
        newStep.lng = step.longitude;
        newStep.formatted_address = step.formatted_address;
        newStep.sequence_order = step.order;
        newStep.completed_at = step.completed_at;
        newStep.hazardsConfirmation = step.hazardsConfirmation;
        return newStep;
    }

    public static NewStep fromNewStep(NewStep step, NewJob job) {
        // Copies every persisted value except id. location_attributes is left to be rebuilt from
        // lat and lng.
        NewStep newStep = new NewStep();
        newStep.step_type = step.step_type;
        newStep.job = job;
        newStep.lat = step.lat;
        newStep.lng = step.lng;
        newStep.formatted_address = step.formatted_address;
        newStep.sequence_order = step.sequence_order;
        newStep.completed_at = step.completed_at;
        newStep.hazardsConfirmation = step.hazardsConfirmation;
        return newStep;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeString(step_type, dest);
        Parcels.writeInteger(sequence_order, dest);
        Parcels.writeDouble(lat, dest);
        Parcels.writeDouble(lng, dest);
        Parcels.writeString(formatted_address, dest);
        Parcels.writeBoolean(hazardsConfirmation, dest);
        Parcels.writeDate(completed_at, dest);
    }

    public static final Parcelable.Creator<NewStep> CREATOR = new Parcelable.Creator<NewStep>() {
        public NewStep createFromParcel(Parcel in) {
            return new NewStep(in);
        }

        public NewStep[] newArray(int size) {
            return new NewStep[size];
        }
    };
}
