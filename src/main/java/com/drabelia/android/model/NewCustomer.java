/*
 * Holds a customer typed in on the device as flat columns, which ORMLite stores and which travel
 * between screens as a Parcelable. The flat contact columns carry no @Expose mark; the server
 * receives them only through billing_contact_attributes and delivery_contact_attributes. Those two
 * objects are neither stored nor parcelled, so they stay null until populateNestedFieldsForJson
 * copies the current flat values into them. That call must therefore come after the last edit and
 * before serialization. Its location logic depends on the two private-or-public location getters,
 * which need both coordinates before they give a location.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.util.Parcels;

/**
 * A customer entered on the device for a new job. It is stored flat and sent as the job's
 * customer_attributes; populateNestedFieldsForJson builds the billing and delivery contact
 * objects from the flat fields just before sending.
 */
@DatabaseTable(tableName = "new_customers")
public class NewCustomer implements Parcelable {

    /**
     * Generated by ORMLite on insert, so it is null until the customer is first saved; it is still
     * written to the parcel.
     */
    @DatabaseField(generatedId = true)
    public Long local_id;

    @Expose
    @DatabaseField
    public Long account_id;

    @Expose
    @DatabaseField
    public String name;

    @Expose
    @DatabaseField
    public String notes;

    @Expose
    @DatabaseField
    public String third_party_id;

    /**
     * The billing columns that follow are filled from the entry form and reach the server only as
     * copies inside billing_contact_attributes.
     */
    @DatabaseField
    public String billing_email;
    @DatabaseField
    public String billing_fax;
    @DatabaseField
    public String billing_first_name;
    @DatabaseField
    public String billing_last_name;
    @DatabaseField
    public String billing_phone;
    @DatabaseField
    public String billing_mobile;
    @DatabaseField
    public String billing_location_address;
    /**
     * Boxed Double so an unknown coordinate is null; with either half of the pair null, no
     * coordinates are sent for that contact.
     */
    @DatabaseField(canBeNull = true)
    public Double billing_location_lat;
    @DatabaseField(canBeNull = true)
    public Double billing_location_lon;

    /**
     * The delivery columns mirror the billing ones and are copied the same way into
     * delivery_contact_attributes.
     */
    @DatabaseField
    public String delivery_email;
    @DatabaseField
    public String delivery_fax;
    @DatabaseField
    public String delivery_first_name;
    @DatabaseField
    public String delivery_last_name;
    @DatabaseField
    public String delivery_phone;
    @DatabaseField
    public String delivery_mobile;
    @DatabaseField
    public String delivery_location_address;
    @DatabaseField(canBeNull = true)
    public Double delivery_location_lat;
    @DatabaseField(canBeNull = true)
    public Double delivery_location_lon;

    /**
     * Built by populateNestedFieldsForJson; not stored.
     */
    @Expose
    public ContactAttributes billing_contact_attributes;

    /**
     * Like billing_contact_attributes, this has no DatabaseField and is skipped by the parcel, so
     * it is null after loading or unparcelling.
     */
    @Expose
    public ContactAttributes delivery_contact_attributes;

    /**
     * One contact of the customer as the server takes it.
     */
    public static class ContactAttributes {
        @Expose
        public String first_name;
        @Expose
        public String last_name;
        @Expose
        public String email;
        @Expose
        public String phone;
        @Expose
        public String mobile;
        @Expose
        public String fax;
        /**
         * Left null by populateNestedFieldsForJson when the contact has neither both coordinates
         * nor an address.
         */
        @Expose
        public LocationAttributes location_attributes;
    }

    public NewCustomer() {
        // for ORMLite
    }

    /**
     * Null unless both delivery coordinates are set.
     */
    public LocationAttributes getDeliveryLocationAttributes() {
        // For example, lat 51.5 with lon null returns null here, and populateNestedFieldsForJson
        // then falls back to an address-only location.
        if (delivery_location_lat == null || delivery_location_lon == null) {
            return null;
        }
        // Arguments go as latitude, longitude, address; the address may be null here while the
        // coordinates are set.
        return new LocationAttributes(delivery_location_lat, delivery_location_lon,
                delivery_location_address);
    }

    /**
     * Null unless both billing coordinates are set.
     */
    private LocationAttributes getBillingLocationAttributes() {
        // Same rule as the delivery getter: one missing coordinate means no coordinate location at
        // all.
        if (billing_location_lat == null || billing_location_lon == null) {
            return null;
        }
        return new LocationAttributes(billing_location_lat, billing_location_lon,
                billing_location_address);
    }

    /**
     * Fills billing_contact_attributes and delivery_contact_attributes from the flat fields. A
     * contact location is sent only with coordinates; an address without them goes as an address
     * only.
     */
    public void populateNestedFieldsForJson() {
        // A new object on every call, so calling again replaces the earlier copy and always
        // reflects the flat fields as they are now.
        billing_contact_attributes = new ContactAttributes();
        billing_contact_attributes.first_name = billing_first_name;
        billing_contact_attributes.last_name = billing_last_name;
        billing_contact_attributes.email = billing_email;
        billing_contact_attributes.phone = billing_phone;
        billing_contact_attributes.mobile = billing_mobile;
        billing_contact_attributes.fax = billing_fax;
        billing_contact_attributes.location_attributes = getBillingLocationAttributes();
        // Example: address set but lat null gives a location with null coordinates and the
        // address; address also null leaves location_attributes null.
        if (billing_contact_attributes.location_attributes == null && billing_location_address != null) {
            billing_contact_attributes.location_attributes =
                    new LocationAttributes(null, null, billing_location_address);
        }

        // The delivery contact is built by the same steps as the billing one, from the delivery_
        // columns.
        delivery_contact_attributes = new ContactAttributes();
        delivery_contact_attributes.first_name = delivery_first_name;
        delivery_contact_attributes.last_name = delivery_last_name;
        delivery_contact_attributes.email = delivery_email;
        delivery_contact_attributes.phone = delivery_phone;
        delivery_contact_attributes.mobile = delivery_mobile;
        delivery_contact_attributes.fax = delivery_fax;
        delivery_contact_attributes.location_attributes = getDeliveryLocationAttributes();
        // Same fallback as billing: the address alone is sent when the coordinates are incomplete.
        if (delivery_contact_attributes.location_attributes == null && delivery_location_address != null) {
            delivery_contact_attributes.location_attributes =
                    new LocationAttributes(null, null, delivery_location_address);
        }
    }

    @Override
    public String toString() {
        // Before the first save local_id is null and %s prints it as "null".
        return String.format("[NewCustomer %s: %s, delivery %s, billing %s]", local_id, name,
                delivery_location_address, billing_location_address);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them; adding, removing or
     * reordering a field on only one side shifts every later value into the wrong field.
     */
    protected NewCustomer(Parcel in) {
        this.local_id = Parcels.readLong(in);
        this.account_id = Parcels.readLong(in);
        this.name = Parcels.readString(in);
        this.notes = Parcels.readString(in);
        this.third_party_id = Parcels.readString(in);
        this.billing_email = Parcels.readString(in);
        this.billing_fax = Parcels.readString(in);
        this.billing_first_name = Parcels.readString(in);
        this.billing_last_name = Parcels.readString(in);
        this.billing_phone = Parcels.readString(in);
        this.billing_mobile = Parcels.readString(in);
        this.billing_location_address = Parcels.readString(in);
        // Coordinates are read with the Double helper to match the writeDouble calls in
        // writeToParcel.
        this.billing_location_lat = Parcels.readDouble(in);
        this.billing_location_lon = Parcels.readDouble(in);
        this.delivery_email = Parcels.readString(in);
        this.delivery_fax = Parcels.readString(in);
        this.delivery_first_name = Parcels.readString(in);
        this.delivery_last_name = Parcels.readString(in);
        this.delivery_phone = Parcels.readString(in);
        this.delivery_mobile = Parcels.readString(in);
        this.delivery_location_address = Parcels.readString(in);
        this.delivery_location_lat = Parcels.readDouble(in);
        this.delivery_location_lon = Parcels.readDouble(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the contract that the parcel constructor reads back; keep the
        // two lists in step.
        Parcels.writeLong(local_id, dest);
        Parcels.writeLong(account_id, dest);
        Parcels.writeString(name, dest);
        Parcels.writeString(notes, dest);
        Parcels.writeString(third_party_id, dest);
        Parcels.writeString(billing_email, dest);
        Parcels.writeString(billing_fax, dest);
        Parcels.writeString(billing_first_name, dest);
        Parcels.writeString(billing_last_name, dest);
        Parcels.writeString(billing_phone, dest);
        Parcels.writeString(billing_mobile, dest);
        Parcels.writeString(billing_location_address, dest);
        // The boxed billing coordinates are handed to the helper as they are, in
        // latitude-then-longitude order.
        Parcels.writeDouble(billing_location_lat, dest);
        Parcels.writeDouble(billing_location_lon, dest);
        Parcels.writeString(delivery_email, dest);
        Parcels.writeString(delivery_fax, dest);
        Parcels.writeString(delivery_first_name, dest);
        Parcels.writeString(delivery_last_name, dest);
        Parcels.writeString(delivery_phone, dest);
        Parcels.writeString(delivery_mobile, dest);
        Parcels.writeString(delivery_location_address, dest);
        Parcels.writeDouble(delivery_location_lat, dest);
        Parcels.writeDouble(delivery_location_lon, dest);
    }

    /**
     * Android finds this public static CREATOR field by name to rebuild NewCustomer objects and
     * arrays from a parcel.
     */
    public static final Creator<NewCustomer> CREATOR = new Creator<NewCustomer>() {
        @Override
        public NewCustomer createFromParcel(Parcel in) {
            return new NewCustomer(in);
        }

        @Override
        public NewCustomer[] newArray(int size) {
            return new NewCustomer[size];
        }
    };
}
