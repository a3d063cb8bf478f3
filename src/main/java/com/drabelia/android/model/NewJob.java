/*
 * Holds a job being created on the device: it is stored in the new_jobs table through ORMLite,
 * passed between Android components as a Parcelable and turned into a JSON request body. A job is
 * built from a template Job by fromTemplate or incidentFromTemplate, or copied from another NewJob
 * by fromNewJob. Each factory builds new NewStep, NewCustomField and NewHazard children whose job
 * field points back to the new job. getPostBody serializes the job under a top-level "job" key.
 * The customer display fields hold the chosen customer's name and location, and they are set or
 * cleared together.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.db.dao.NewJobDaoImpl;
import com.drabelia.android.util.Parcels;
import com.drabelia.android.util.VWLog;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import retrofit.mime.TypedByteArray;

@DatabaseTable(daoClass = NewJobDaoImpl.class, tableName = "new_jobs")
public class NewJob implements Parcelable {
    /**
     * Column names for the fields below. Each equals its field name, which ORMLite uses as the
     * column name by default, so queries can name these columns through the constants.
     */
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_PLANNED_START_AT = "planned_start_at";
    public static final String COLUMN_IS_INCIDENT = "is_incident";
    public static final String COLUMN_PARENT_JOB_ID = "parent_job_id";
    public static final String COLUMN_ENABLE_HAZARDS = "enable_hazards";
    public static final String COLUMN_TAGS = "tags";
    private static final String TAG = "NewJob";

    //region Fields

    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * Server id of the chosen customer. It is null when no customer is chosen and after
     * setCustomerDisplayAttributes(NewCustomer), which clears it.
     */
    @Expose
    @DatabaseField(canBeNull = true)
    public Long customer_id;

    @DatabaseField(canBeNull = true)
    public String customer_name;

    @Expose
    @DatabaseField
    public String template_name;

    @Expose
    @DatabaseField
    public Long template_id;

    /**
     * Stored as a serialized value in one column. A list holding only the value 0 is treated by
     * getPostBody as "no group" and is set to null while the JSON is built.
     */
    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> group_ids;

    @Expose
    @DatabaseField
    public Integer planned_duration;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date actual_start_at;

    @Expose
    @DatabaseField(dataType = DataType.DATE_LONG)
    public Date actual_end_at;

    @Expose
    @DatabaseField
    public Long user_id;

    /**
     * Loaded eagerly with the job and sorted by NewStep.sequence_order, which the factories copy
     * from the template Step's order, so steps come back in that order.
     */
    @Expose
    @ForeignCollectionField(eager = true, orderColumnName = "sequence_order")
    public Collection<NewStep> steps_attributes;

    @Expose
    @ForeignCollectionField(eager = true, orderColumnName = "order")
    public Collection<NewCustomField> custom_fields_attributes;

    /**
     * getPostBody treats a null list and an empty list the same way, and it always leaves an empty
     * list behind.
     */
    @Expose
    @ForeignCollectionField(eager = true, orderColumnName = "order")
    public Collection<NewHazard> hazards_attributes;

    /**
     * Never null after fromTemplate or fromNewJob, which copy the source list or start an empty
     * one.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<Long> tags;

    /**
     * Foreign row that ORMLite refreshes automatically when the job is read. None of the factories
     * below set it.
     */
    @Expose
    @DatabaseField (foreign = true, canBeNull = true, foreignAutoRefresh = true)
    public NewCustomer customer_attributes;

    @Expose
    @DatabaseField(canBeNull = true)
    public Date planned_start_at;

    /**
     * Together with is_incident this decides getJobType, and is_quote takes precedence when both
     * are set.
     */
    @Expose
    @DatabaseField
    public boolean is_quote;

    @Expose
    @DatabaseField
    public boolean is_incident;

    @Expose
    @DatabaseField
    public boolean enable_hazards;

    @Expose
    @DatabaseField
    public Long parent_job_id;

    @Expose
    @DatabaseField
    public Long use_asset_location_step_id;

    /**
     * Value for {job: {asset_id: <value>}} field
     */
    @Expose
    @DatabaseField
    public Long asset_id;

    /**
     * Display copy of the customer's location. It is written by the setCustomerDisplayAttributes
     * methods, cleared together with customer_id and customer_name, and read back through
     * getCustomerDisplayLocationAttributes.
     */
    @DatabaseField(canBeNull = true)
    public Double customer_display_lat;

    @DatabaseField(canBeNull = true)
    public Double customer_display_lng;

    @DatabaseField(canBeNull = true)
    public String customer_display_address;

    //endregion

    //region Creation

    public static NewJob fromTemplate(Job template) {
        // Copies the header values from the template and builds one new child per template custom
        // field, step and hazard, each linked to newJob so it can be saved against it. id stays
        // null, so saving inserts a new row, and asset_id is not copied. template.steps and
        // template.hazards are iterated directly, so both must be non-null.
        NewJob newJob = new NewJob();
        newJob.template_name = template.template_name;
        newJob.template_id = template._id;
        newJob.customer_id = template.customer_id;
        newJob.user_id = template.user_id;
        newJob.customer_name = template.customer_name;
        newJob.planned_duration = template.planned_duration;
        newJob.custom_fields_attributes = new ArrayList<>(template.getCustom_fields().size());
        newJob.steps_attributes = new ArrayList<>(template.getStepCount());
        newJob.hazards_attributes = new ArrayList<>(template.getHazardsCount());
        newJob.is_quote = template.is_quote;
        newJob.is_incident = template.is_incident;
        newJob.parent_job_id = template.parent_job_id;
        newJob.enable_hazards = template.enable_hazards;
        newJob.use_asset_location_step_id = template.use_asset_location_step_id;
        // Copies the list, so later edits to the job's tags leave the template's list unchanged.
        if (template.tags != null) {
            newJob.tags = new ArrayList<>(template.tags);
        } else {
            newJob.tags = new ArrayList<>();
        }
        // A job made from a template always starts with no groups.
        newJob.group_ids = null;

        for (CustomField field : template.getCustom_fields()) {
            newJob.custom_fields_attributes.add(NewCustomField.fromCustomField(field, newJob));
        }

        for (Step step : template.steps) {
            newJob.steps_attributes.add(NewStep.fromStep(step, newJob));
        }

        for (Hazard hazard : template.hazards) {
            newJob.hazards_attributes.add(NewHazard.fromHazard(hazard, newJob));
        }

        return newJob;
    }

    /**
     * Creates a new incident job. The incident customer/location may be derived from a customer job.
     */
    public static NewJob incidentFromTemplate(Job template, Job customerJob) {
        // Starts from a normal template copy. If a customer job is given, it then replaces the
        // customer and may replace the first step's location; a null customerJob leaves the
        // template's customer in place.
        NewJob job = fromTemplate(template);
        if (customerJob != null) {
            job.customer_id = customerJob.customer_id;
            job.customer_name = customerJob.customer_name;
            // Takes the first step copied from template.steps. The template must have at least one
            // step, or next() throws NoSuchElementException.
            NewStep step = job.steps_attributes.iterator().next();
            LocationAttributes customerLocation = customerJob.getFirstGeocodedLocation();
            // Without a geocoded customer location, the first step keeps the location it copied
            // from the template.
            if (customerLocation != null) {
                step.setLocation(
                        new LatLng(customerLocation.lat, customerLocation.lng),
                        customerLocation.formatted_address);
            }
        }
        return job;
    }

    /**
     * Copies the job without id, so saving it makes a new row. customer_attributes,
     * planned_start_at, the actual_* dates and customer display fields are not copied. All
     * three child collections of originalJob must be non-null.
     */
    public static NewJob fromNewJob(NewJob originalJob) {
        NewJob newJob = new NewJob();
        newJob.template_name = originalJob.template_name;
        newJob.template_id = originalJob.template_id;
        newJob.customer_id = originalJob.customer_id;
        newJob.customer_name = originalJob.customer_name;
        newJob.user_id = originalJob.user_id;
        // A null group list stays null. Otherwise the list is copied so the two jobs never share
        // it.
        newJob.group_ids = null;
        if (originalJob.group_ids != null) {
            newJob.group_ids = new ArrayList<>(originalJob.group_ids);
        }
        newJob.planned_duration = originalJob.planned_duration;
        newJob.custom_fields_attributes = new ArrayList<>(originalJob.custom_fields_attributes.size());
        newJob.steps_attributes = new ArrayList<>(originalJob.steps_attributes.size());
        newJob.hazards_attributes = new ArrayList<>(originalJob.hazards_attributes.size());
        newJob.is_quote = originalJob.is_quote;
        newJob.is_incident = originalJob.is_incident;
        newJob.parent_job_id = originalJob.parent_job_id;
        newJob.enable_hazards = originalJob.enable_hazards;
        // Unlike fromTemplate, this copies asset_id.
        newJob.asset_id = originalJob.asset_id;
        newJob.use_asset_location_step_id = originalJob.use_asset_location_step_id;
        if (originalJob.tags != null) {
            newJob.tags = new ArrayList<>(originalJob.tags);
        } else {
            newJob.tags = new ArrayList<>();
        }

        for (NewCustomField field : originalJob.custom_fields_attributes) {
            newJob.custom_fields_attributes.add(NewCustomField.fromNewCustomField(field, newJob));
        }

        for (NewStep step : originalJob.steps_attributes) {
            newJob.steps_attributes.add(NewStep.fromNewStep(step, newJob));
        }

        for (NewHazard hazard : originalJob.hazards_attributes) {
            newJob.hazards_attributes.add(NewHazard.fromNewHazard(hazard, newJob));
        }

        return newJob;
    }

    public TypedByteArray getPostBody() {
        // Builds the body by setting some collections to null before Gson runs and putting
        // replacements back afterwards. The three flags record which collections to restore.
        boolean customFieldsCleared = false;
        boolean groupIdsCleared = false;
        boolean hazardsCleared = false;


        // Only an empty custom-field list is nulled here. A list that is already null stays null
        // and is not restored afterwards.
        if (custom_fields_attributes != null && custom_fields_attributes.isEmpty()) {
            customFieldsCleared = true;
            custom_fields_attributes = null;
        }

        // A list holding only 0 stands for "no group". For example, [0] becomes null for the JSON
        // and [0] again afterwards, while [0, 5] or [3] is serialized unchanged.
        if (group_ids != null && group_ids.size() == 1 && group_ids.get(0) == 0) {
            groupIdsCleared = true;
            group_ids = null;

        }

        // Unlike the custom-field check, this also catches a null list, so hazards_attributes is
        // never null after this method returns.
        if (hazards_attributes == null || hazards_attributes.isEmpty()) {
            hazardsCleared = true;
            hazards_attributes = null;
        }

        // Wraps the Gson output in an outer object, for example { "job": {"template_id":7, ...} }.
        // It uses the instance returned by GsonInstance.getExcludeCustomFieldIdInstance.
        String stringJson = String.format("{ \"job\": %s }", GsonInstance.getExcludeCustomFieldIdInstance().toJson(this));
        VWLog.i(TAG, "JSON: %s", stringJson);

        // Puts placeholder values back so the job in memory matches its earlier state. The one
        // difference is that a hazard list that was null is now an empty list.
        if (customFieldsCleared) {
            custom_fields_attributes = new ArrayList<>();
        }

        if (hazardsCleared) {
            hazards_attributes = new ArrayList<>();
        }

        if (groupIdsCleared) {
            group_ids = new ArrayList<>();
            group_ids.add(0L);
        }

        // Encodes the JSON as UTF-8 bytes, tagged with the application/json MIME type, as a
        // Retrofit body.
        return new TypedByteArray("application/json", stringJson.getBytes(Charset.forName("UTF-8")));
    }

    //endregion

    //region Parcelable Serialization

    public NewJob(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them. Changing one side
        // without the other shifts every later value.
        this.id = Parcels.readLong(in);
        this.customer_id = Parcels.readLong(in);
        this.customer_name = Parcels.readString(in);
        this.template_name = Parcels.readString(in);
        this.template_id = Parcels.readLong(in);
        this.group_ids = (ArrayList<Long>) Parcels.readSerializable(in);
        this.planned_duration = Parcels.readInteger(in);
        this.actual_start_at = Parcels.readDate(in);
        this.actual_end_at = Parcels.readDate(in);
        this.user_id = Parcels.readLong(in);
        // A null list is replaced with an empty one. Child parcels carry no job reference, so each
        // child's job is pointed back at this instance after reading.
        this.steps_attributes = Parcels.readTypedList(in, NewStep.CREATOR);
        if (this.steps_attributes == null) {
            this.steps_attributes = new ArrayList<>();
        }
        for (NewStep step : steps_attributes) {
            step.job = this;
        }
        this.custom_fields_attributes = Parcels.readTypedList(in, NewCustomField.CREATOR);
        if (this.custom_fields_attributes == null) {
            this.custom_fields_attributes = new ArrayList<>();
        }
        for (NewCustomField customField : custom_fields_attributes) {
            customField.job = this;
        }
        this.hazards_attributes = Parcels.readTypedList(in, NewHazard.CREATOR);
        if (this.hazards_attributes == null) {
            this.hazards_attributes = new ArrayList<>();
        }
        for (NewHazard hazard : hazards_attributes) {
            hazard.job = this;
        }
        this.tags = Parcels.readLongArrayList(in);
        // Uses NewCustomer's class loader so the parcelable customer can be recreated.
        this.customer_attributes = (NewCustomer) Parcels.readParcelable(in, NewCustomer.class.getClassLoader());
        this.planned_start_at = Parcels.readDate(in);
        this.is_quote = Parcels.readBoolean(in);
        this.is_incident = Parcels.readBoolean(in);
        this.enable_hazards = Parcels.readBoolean(in);
        this.parent_job_id = Parcels.readLong(in);
        this.customer_display_lat = Parcels.readDouble(in);
        this.customer_display_lng = Parcels.readDouble(in);
        this.customer_display_address = Parcels.readString(in);
        this.asset_id = Parcels.readLong(in);
        this.use_asset_location_step_id = Parcels.readLong(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeLong(customer_id, dest);
        Parcels.writeString(customer_name, dest);
        Parcels.writeString(template_name, dest);
        Parcels.writeLong(template_id, dest);
        Parcels.writeSerializable(group_ids, dest);
        Parcels.writeInteger(planned_duration, dest);
        Parcels.writeDate(actual_start_at, dest);
        Parcels.writeDate(actual_end_at, dest);
        Parcels.writeLong(user_id, dest);
        // Each child collection is copied into an ArrayList before writing. All three must
        // therefore be non-null, because new ArrayList<>(null) throws NullPointerException.
        Parcels.writeTypedList(new ArrayList<>(steps_attributes), dest);
        Parcels.writeTypedList(new ArrayList<>(custom_fields_attributes), dest);
        Parcels.writeTypedList(new ArrayList<>(hazards_attributes), dest);
        Parcels.writeLongList(tags, dest);
        Parcels.writeParcelable(customer_attributes, dest);
        Parcels.writeDate(planned_start_at, dest);
        Parcels.writeBoolean(is_quote, dest);
        Parcels.writeBoolean(is_incident, dest);
        Parcels.writeBoolean(enable_hazards, dest);
        Parcels.writeLong(parent_job_id, dest);
        Parcels.writeDouble(customer_display_lat, dest);
        Parcels.writeDouble(customer_display_lng, dest);
        Parcels.writeString(customer_display_address, dest);
        Parcels.writeLong(asset_id, dest);
        Parcels.writeLong(use_asset_location_step_id, dest);
    }

    public static final Creator<NewJob> CREATOR = new Creator<NewJob>() {
        @Override
        public NewJob createFromParcel(Parcel in) {
            return new NewJob(in);
        }

        @Override
        public NewJob[] newArray(int size) {
            return new NewJob[size];
        }
    };

    //endregion

    public NewJob() {

    }

    public int getJobType() {
        // Returns 1 for a quote, 2 for an incident and 0 otherwise. A job flagged as both quote
        // and incident returns 1.
        return is_quote ? 1 : (is_incident ? 2 : 0);
    }

    /**
     * Copies the id, name and display location from a search result. A null result clears all five
     * customer fields.
     */
    public void setCustomerDisplayAttributes(CustomerSearchResult customerResult) {
        if (customerResult != null) {
            customer_id = customerResult.id;
            customer_name = customerResult.name;
            customer_display_lat = customerResult.lat;
            customer_display_lng = customerResult.lng;
            customer_display_address = customerResult.address;
        } else {
            clearCustomerDisplayAttributes();
        }
    }

    /**
     * Clears customer_id instead of copying an id. The display location comes from the
     * delivery_location_* fields, with delivery_location_lon going into customer_display_lng.
     */
    public void setCustomerDisplayAttributes(NewCustomer customer) {
        if (customer != null) {
            customer_id = null;
            customer_name = customer.name;
            customer_display_lat = customer.delivery_location_lat;
            customer_display_lng = customer.delivery_location_lon;
            customer_display_address = customer.delivery_location_address;
        } else {
            clearCustomerDisplayAttributes();
        }
    }

    /**
     * If the customer has no delivery location, the id and name change, but the previous display
     * lat, lng and address are kept.
     */
    public void setCustomerDisplayAttributes(Customer customer) {
        if (customer != null) {
            customer_id = customer._id;
            customer_name = customer.name;
            LocationAttributes loc = customer.getDeliveryLocationAttributes();
            if (loc != null) {
                customer_display_lat = loc.lat;
                customer_display_lng = loc.lng;
                customer_display_address = loc.getAddress();
            }
        } else {
            clearCustomerDisplayAttributes();
        }
    }

    public void clearCustomerDisplayAttributes() {
        customer_id = null;
        customer_name = null;
        customer_display_lat = null;
        customer_display_lng = null;
        customer_display_address = null;
    }

    /**
     * Returns null unless both coordinates are set; the address may still be null. Each call
     * builds a new LocationAttributes.
     */
    public LocationAttributes getCustomerDisplayLocationAttributes() {
        return (customer_display_lat == null || customer_display_lng == null) ?
                null :
                new LocationAttributes(customer_display_lat, customer_display_lng, customer_display_address);
    }

}
