/*
 * A plain Gson-mapped record: each field is filled from the JSON key of the same name, and
 * toString yields the asset's name for display.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

/**
 * One asset found by the server-side asset search (assets/search.json). Not stored.
 */
public class AssetSearchResult {
    @Expose
    public long id;

    @Expose
    public String name;

    @Expose
    public String address;

    @Expose
    public Long customer_id;

    @Expose
    public String customer_name;

    @Expose
    public ArrayList<Long> group_ids;

    /**
     * Boxed, so a result without coordinates keeps null here rather than 0.
     */
    @Expose
    public Double lat;

    @Expose
    public Double lng;

    @Override
    public String toString() {
        return name;
    }
}
