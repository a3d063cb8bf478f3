package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.AdhocContactDaoImpl;

@DatabaseTable(tableName = "adhoc_contacts", daoClass = AdhocContactDaoImpl.class)
public class AdhocContact {
    
    @DatabaseField(generatedId = true)
    public Long id;
    
    @Expose
    @DatabaseField
    public String name;
    
    @Expose
    @DatabaseField
    public String phone;
    
    @Expose
    @DatabaseField
    public String email;
    
    public AdhocContact() {
    }
    
    public AdhocContact(String name, String phone, String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }
    
    @Override
    public String toString() {
        // Null fields print as the text null.
        return "AdhocContact{" +
                "name='" + (name != null ? name : "null") + '\'' +
                ", phone='" + (phone != null ? phone : "null") + '\'' +
                ", email='" + (email != null ? email : "null") + '\'' +
                '}';
    }
    
    /**
     * Validates if the adhoc contact has minimum required data
     * Must have at least a name (3+ chars) OR phone (4+ chars) OR email (6+ chars with @)
     */
    public boolean hasData() {
        // Check name - must be more than 2 characters AND not just numbers
        if (name != null && !name.isEmpty() && name.trim().length() > 2 && !name.trim().matches("^\\d+$")) {
            return true;
        }
        // Check phone - must be more than 3 characters
        if (phone != null && !phone.isEmpty() && phone.trim().length() > 3) {
            return true;
        }
        // Check email - must be more than 5 characters AND contain @
        if (email != null && !email.isEmpty() && email.trim().length() > 5 && email.trim().contains("@")) {
            return true;
        }
        return false;
    }
    
    /**
     * Get display name for the contact
     */
    public String getDisplayName() {
        // The display getters fall back to fixed English text, and a value of only spaces is
        // returned unchanged.
        if (name != null && !name.isEmpty()) {
            return name;
        }
        return "Unknown Contact";
    }
    
    /**
     * Get display phone for the contact
     */
    public String getDisplayPhone() {
        if (phone != null && !phone.isEmpty()) {
            return phone;
        }
        return "No phone";
    }
    
    /**
     * Get display email for the contact
     */
    public String getDisplayEmail() {
        if (email != null && !email.isEmpty()) {
            return email;
        }
        return "No email";
    }
}
