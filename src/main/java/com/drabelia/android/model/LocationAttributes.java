/*
 * Holds a map point and its address. It can be built from an org.json object, a Gson tree or a
 * parcel, and read back as a LatLng or as display text. A coordinate that is null or NaN, or both
 * coordinates within 0.001 of zero, count as no location, and hasLocationInfo, isGeocoded and
 * getLocation all apply that same test. hasLocationInfo also requires an address.
 */
package com.drabelia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.util.Parcels;

import org.json.JSONObject;

public class LocationAttributes implements Parcelable {

    @Expose
    public Double lat;
    @Expose
    public Double lng;
    @Expose
    public String formatted_address;

    /**
     * Reads lat, lng and address through the Parcels helpers, in the same order writeToParcel
     * writes them.
     */
    public LocationAttributes (Parcel src) {
        this.lat = Parcels.readDouble(src);
        this.lng = Parcels.readDouble(src);
        this.formatted_address = Parcels.readString(src);
    }

    public LocationAttributes(Double lat, Double lng, String address) {
        this.lat = lat;
        this.lng = lng;
        this.formatted_address = address;
    }

    public LocationAttributes() {
    }

    /**
     * optString returns the text "null" for a JSON null, which the check below handles, and an
     * empty string, not null, for a missing key. optDouble gives NaN for a missing or non-numeric
     * key, which the other methods treat as no location.
     */
    public LocationAttributes(JSONObject jsonObject) {
        if (jsonObject != null) {
            formatted_address = jsonObject.optString("formatted_address");
            if ("null".equals(formatted_address)) {
                // a literal "null" string means no address
                formatted_address = null;
            }
            lat = jsonObject.optDouble("lat");
            lng = jsonObject.optDouble("lng");
        }
    }

    /**
     * The given element must be a JSON object with the location nested under its "location" key;
     * the method returns null when either is absent. Fields that are missing or not primitives
     * stay null.
     */
    public static LocationAttributes fromJsonElement(JsonElement element) {
        if (element == null)
            return null;

        JsonObject objectWrapper = element.getAsJsonObject();
        JsonObject objLocationAttr = objectWrapper.getAsJsonObject("location");
        if (objLocationAttr == null)
            return null;

        LocationAttributes attr = new LocationAttributes();
        JsonElement formatted_address = objLocationAttr.get("formatted_address");
        if (formatted_address != null && formatted_address.isJsonPrimitive()) {
            attr.formatted_address = formatted_address.getAsString();
        }

        if ("null".equals(attr.formatted_address)) {
            // a literal "null" string means no address
            attr.formatted_address = null;
        }

        JsonElement lat = objLocationAttr.get("lat");
        if (lat != null && lat.isJsonPrimitive()) {
            attr.lat = lat.getAsDouble();
        }

        JsonElement lng = objLocationAttr.get("lng");
        if (lng != null && lng.isJsonPrimitive()) {
            attr.lng = lng.getAsDouble();
        }

        return attr;
    }

    /**
     * True only for a non-zero point that also has an address. Example: (0.0005, -0.0002) with an
     * address still fails, because both values are under 0.001.
     */
    public boolean hasLocationInfo() {
        if (lat == null || lng == null || lat.isNaN() || lng.isNaN())
            return false;
        if (isZero(lat) && isZero(lng))
            return false;
        return formatted_address != null;
    }

    /**
     * Needs only a usable point, so a geocoded location may still lack an address. One coordinate
     * away from zero is enough, for example (0.0, 51.5).
     */
    public boolean isGeocoded() {
        if (lat == null || lng == null || lat.isNaN() || lng.isNaN())
            return false;
        return !isZero(lat) || !isZero(lng);
    }

    /**
     * Compares the absolute value with 0.001, so -0.0009 and 0.0009 both count as zero; val must
     * not be null.
     */
    private boolean isZero(Double val) {
        return Math.abs(val) < 0.001;
    }

    /**
     * Returns null in exactly the cases where isGeocoded is false.
     */
    public LatLng getLocation() {
        if (lat == null || lng == null || lat.isNaN() || lng.isNaN()) {
            return null;
        }
        if (isZero(lat) && isZero(lng)) {
            return null;
        }
        return new LatLng(lat, lng);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeDouble(this.lat, dest);
        Parcels.writeDouble(this.lng, dest);
        Parcels.writeString(this.formatted_address, dest);
    }

    public static final Creator<LocationAttributes> CREATOR = new Creator<LocationAttributes>() {
        public LocationAttributes createFromParcel(Parcel source) {
            return new LocationAttributes(source);
        }

        public LocationAttributes[] newArray(int size) {
            return new LocationAttributes[size];
        }
    };

    @Override
    public String toString() {
        // No address and a missing coordinate give the no-location text, and no address alone
        // gives the unknown-address text. Otherwise the address itself is shown, whether or not
        // coordinates exist.
        if (formatted_address == null && (lat == null || lng == null)) {
            return App.get().getString(R.string.location_attributes_no_location);
        } else if (formatted_address == null) {
            return String.format(App.get().getString(R.string.location_attributes_unknown_address));
        } else if (lat != null && lng != null) {
            return String.format("%s", formatted_address);
        } else {
            return String.format("%s", formatted_address);
        }
    }

    /**
     * A null center clears both coordinates, after which isGeocoded and getLocation report no
     * location.
     */
    public void setLocation(LatLng center) {
        if (center == null) {
            this.lat = null;
            this.lng = null;
        } else {
            this.lat = center.latitude;
            this.lng = center.longitude;
        }
    }

    public void setAddress(String address) {
        this.formatted_address = address;
    }

    public String getAddress() {
        return this.formatted_address;
    }
}
