package com.drabelia.android.ui;

/**
 * One row of a grouped detail list: the group it sits under (e.g. "delivery_contact"), the field
 * title (e.g. "phone", "address") and its value. tag carries extra data for the row, such as the
 * LatLng of an address.
 */
public class GroupedListItem {
    public String group;
    public String title;
    public String value;
    public Object tag;

    public GroupedListItem(String group, String title, String value) {
        this.group = group;
        this.title = title;
        this.value = value;
    }
}
