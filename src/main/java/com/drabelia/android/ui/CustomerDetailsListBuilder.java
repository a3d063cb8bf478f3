/*
 * Flattens a customer JSON object into GroupedListItem rows in display order. getList first emits
 * the priority keys in fixed order, then the other string fields, then the two priority contact
 * groups, then any other nested objects, each nested object recursed into with its key as the
 * group name. getEntry turns a single value into a row, or null to drop it. getList changes the
 * object it is given, removing each priority key and each priority group it reaches.
 */
package com.drabelia.android.ui;

import com.google.android.gms.maps.model.LatLng;
import com.drabelia.android.util.Util;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class CustomerDetailsListBuilder {

    private static final String TAG = VWLog.getTag(CustomerDetailsListBuilder.class);

    /**
     * Keys emitted first, in this order; later passes skip them.
     */
    private static final ArrayList<String> priorityItems = new ArrayList<String>();
    static {
        priorityItems.add("name");
        priorityItems.add("full_name");
        priorityItems.add("phone");
        priorityItems.add("mobile");
        priorityItems.add("email");
        priorityItems.add("location");
    }

    /**
     * Nested objects emitted before any other nested object.
     */
    private static final ArrayList<String> priorityGroups = new ArrayList<String>();
    static {
        priorityGroups.add("delivery_contact");
        priorityGroups.add("billing_contact");
    }

    /**
     * Left out of the plain-string pass only; the priority pass does not check this list.
     */
    private static final ArrayList<String> excludedItems = new ArrayList<String>();
    static {
        excludedItems.add("created_at");
        excludedItems.add("updated_at");
    }

    /**
     * Transform customer data into a simple list of items grouped by group name.
     *
     * Simple strings are grouped with their peers and complex (json objects) are separated
     * with each given their own sub-group.
     */
    public static List<GroupedListItem> getList(String groupName, JSONObject customer) {

        ArrayList<GroupedListItem> list = new ArrayList<>();

        // A priority key holding JSONObject.NULL, a number, or a nested object other than location
        // is still removed from the customer, but getEntry returns null and no row is added.
        for (String key : priorityItems) {
            if (!customer.has(key) || customer.opt(key) == null) {
                continue;
            }

            GroupedListItem item = getEntry(groupName, key, customer.remove(key));
            if (item != null) {
                list.add(item);
            }
        }

        Iterator<String> keys = customer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (priorityItems.contains(key)) {
                continue;
            }

            Object value = customer.opt(key);

            // Only string values are taken here; numbers, booleans and nested objects are left for
            // the later passes or dropped.
            if (value instanceof String) {
                if (excludedItems.contains(key)) {
                    continue;
                }

                GroupedListItem item = getEntry(groupName, key, value);
                if (item != null) {
                    list.add(item);
                }
            }
        }

        // Each group is removed and recursed into with its own key as the group name, so
        // delivery_contact's fields become rows in group "delivery_contact".
        for (String key : priorityGroups) {
            if (!customer.has(key) || !(customer.opt(key) instanceof JSONObject)) {
                continue;
            }

            JSONObject subCustomer = (JSONObject) customer.remove(key);
            list.addAll(getList(key, subCustomer));
        }

        keys = customer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (priorityItems.contains(key) || priorityGroups.contains(key)) {
                continue;
            }

            Object value = customer.opt(key);
            if (value instanceof JSONObject) {
                list.addAll(getList(key, (JSONObject) value));
            }
        }

        return list;
    }

    /**
     * Returns null for null values, empty strings, non-location objects and any other type;
     * full_name is renamed to a "name" row.
     */
    private static GroupedListItem getEntry(String groupName, String key, Object value) {
        if (value == null) {
            return null;
        }

        if (value instanceof String) {
            if (Util.isEmpty(value)) {
                return null;
            }

            VWLog.i(TAG, groupName + " | " + key + ": " + value);

            if ("full_name".equalsIgnoreCase(key)) {
                return new GroupedListItem(groupName, "name", (String)value);
            }
            return new GroupedListItem(groupName, key, (String)value);
        } else if (value instanceof JSONObject) {
            // A location becomes an "address" row built from formatted_address, carrying a LatLng
            // tag when Util.isEmpty accepts both coordinates; with neither an address nor both
            // coordinates, it is dropped.
            if (key.equalsIgnoreCase("location")) {
                JSONObject location = (JSONObject)value;
                String address = location.optString("formatted_address");
                Double lat = location.optDouble("lat");
                Double lng = location.optDouble("lng");
                if (Util.isEmpty(address) && (Util.isEmpty(lat) || Util.isEmpty(lng))) {
                    return null;
                }

                GroupedListItem item = new GroupedListItem(groupName, "address", address);
                if (!Util.isEmpty(lat) && !Util.isEmpty(lng)) {
                    item.tag = new LatLng(lat, lng);
                }

                // use location coordinates as the "address" if no address was given
                if (Util.isEmpty(address) && item.tag != null) {
                    // e.g. lat 1.23456 and lng 2.5 give "(1.235, 2.500)"; String.format without a
                    // locale uses the default one, so the decimal separator can vary.
                    item.value = String.format("(%.3f, %.3f)", lat, lng);
                }

                return item;
            }
        }
        return null;
    }
}
