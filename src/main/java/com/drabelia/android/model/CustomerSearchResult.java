package com.drabelia.android.model;

import com.google.gson.annotations.Expose;

/**
 * One customer found by the server-side customer search (customers/search.json). Not stored
 * until picked; lat, lng and address are the delivery location.
 */
public class CustomerSearchResult {
    @Expose
    public Long id;

    @Expose
    public String name;

    @Expose
    public String address;

    @Expose
    public Double lat;

    @Expose
    public Double lng;

    @Override
    public String toString() {
        return name;
    }
}
