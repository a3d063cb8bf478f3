package com.drabelia.android.util;

import android.location.Address;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a geocoder result into the one-line address shown and stored for a location.
 */
public class AddressHelper {

    /**
     * The address lines joined with ", ". A result without address lines is built from its parts
     * instead (number and street, suburb, city, region, postcode, country). Returns "" when the
     * address has nothing to show.
     */
    public static String formattedAddress(Address address) {
        if (address == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
            addIfPresent(parts, address.getAddressLine(i));
        }
        if (!parts.isEmpty()) {
            return TextUtils.join(", ", parts);
        }

        String street = address.getThoroughfare();
        if (!TextUtils.isEmpty(address.getSubThoroughfare()) && !TextUtils.isEmpty(street)) {
            street = address.getSubThoroughfare() + " " + street;
        }
        if (TextUtils.isEmpty(street)) {
            street = address.getFeatureName();
        }
        addIfPresent(parts, street);
        addIfPresent(parts, address.getSubLocality());
        addIfPresent(parts, address.getLocality());
        addIfPresent(parts, address.getAdminArea());
        addIfPresent(parts, address.getPostalCode());
        addIfPresent(parts, address.getCountryName());
        return TextUtils.join(", ", parts);
    }

    private static void addIfPresent(List<String> parts, String value) {
        if (!TextUtils.isEmpty(value) && !parts.contains(value)) {
            parts.add(value);
        }
    }
}
