package com.drabelia.android.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * One page of a price book's items (pricebooks/{id}/paginated.json).
 */
public class PaginatedPricebook {
    @Expose
    public long pricebook_id;

    @Expose
    public long page;

    @Expose
    public long total_pages;

    @Expose
    public List<PricebookItem> items;
}
