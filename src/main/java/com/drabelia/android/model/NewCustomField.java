/*
 * Holds one custom field filled in on a particular job, stored in "new_custom_fields" and tied to
 * its NewJob by a foreign key. It is created either from a CustomField template (fromCustomField)
 * or by copying another NewCustomField onto a new job (fromNewCustomField). Both factories set a
 * fresh local id and map the template's permission flags onto a single worker_permissions string.
 * getUiType chooses the editor from the field type, the permission and any pick list items. The
 * uuid, attachment directory key and location object are created on first access, and
 * writeToParcel and the private Parcel constructor pass a subset of the fields between Android
 * components.
 */
package com.drabelia.android.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.db.dao.NewCustomFieldDaoImpl;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.Parcels;
import com.drabelia.android.util.TimeFunctions;
import com.drabelia.android.util.UUIDs;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

/**
 * Represents an instance of a custom field that has been added to a job.  This is what is filled out by users in the field ui.  Very similar to
 * {@link CustomField}, from which it can be created.
 */
@DatabaseTable(daoClass = NewCustomFieldDaoImpl.class, tableName = "new_custom_fields")
public class NewCustomField implements CustomFieldBase, Parcelable {

    /**
     * worker_permissions holds one of these four strings. isHidden, isRequired and isReadOnly
     * compare against them, and the factories fall back to "optional".
     */
    public static final String WORKER_PERMISSION_READ_ONLY = "read_only";
    public static final String WORKER_PERMISSION_REQUIRED = "required";
    public static final String WORKER_PERMISSION_OPTIONAL = "optional";
    public static final String WORKER_PERMISSION_HIDDEN = "hidden";

    public static final String FIELD_TYPE_TEXT = "text";
    public static final String COLUMN_UUID = "uuid";

    /**
     * Assigned by the database on insert, so it is null on objects the factories have just built.
     */
    @DatabaseField(generatedId = true)
    public Long id;

    /**
     * Id of the template CustomField this field came from. fromNewCustomField passes it on
     * unchanged.
     */
    @DatabaseField
    public Long created_from_field;

    @Expose
    @DatabaseField
    private String field_type;

    /**
     * Both factories give every copy a new random id, so two copies of one template never share a
     * getCustomFieldId value.
     */
    @DatabaseField
    private String local_custom_field_id;

    @Expose
    @DatabaseField
    public String label;

    /**
     * Key of a directory under CustomFieldFileManager's upload directory. It is generated lazily
     * by getAttachmentIdentifier.
     */
    @DatabaseField
    public String pending_attachment_upload;

    @Expose
    @DatabaseField
    public String worker_permissions;

    @Expose
    @DatabaseField
    public String value;

    @Expose
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    public ArrayList<String> multiple_values;

    @Expose
    @DatabaseField
    public boolean has_multiple_values;

    @Expose
    @DatabaseField(canBeNull = true)
    public String pick_list_id;

    @Expose
    @DatabaseField
    public int order;

    @Expose
    @DatabaseField
    public String section_id;

    @Expose
    @DatabaseField
    public String custom_field_id;

    @Expose
    @DatabaseField
    public Long attachment_id;

    @DatabaseField
    private boolean template_image_was_replaced;

    @Expose
    private LocationAttributes location_attributes;

    @Expose
    @DatabaseField(canBeNull = true)
    private String formatted_address;

    @Expose
    @DatabaseField(canBeNull = true)
    private Double lat;

    @Expose
    @DatabaseField(canBeNull = true)
    private Double lng;

    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private ArrayList<String> pick_list_items;

    @DatabaseField
    public String uuid;

    /**
     * The first call generates a random UUID and keeps it, so later calls on the same object
     * return the same value. The value persists only if the object is saved afterwards.
     */
    @Override
    public String getUUID() {
        if(uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }

    @DatabaseField(canBeNull = false, foreign = true)
    public NewJob job;

    @Override
    public String getType() {
        return field_type;
    }

    /**
     * The object is built only when both lat and lng are non-null, and then it is cached.
     * Otherwise the method returns null.
     */
    @Override
    public LocationAttributes getLocation() {
        if(location_attributes == null) {
            if(lat != null && lng != null) {
                location_attributes = new LocationAttributes(lat, lng, formatted_address);
            }
        }
        return location_attributes;
    }

    /**
     * The argument must be non-null because its fields are read directly. value is also set to the
     * formatted address, so text displays of the field show the address.
     */
    public void setLocationAttributes(LocationAttributes location_attributes) {
        this.location_attributes = location_attributes;
        this.formatted_address = location_attributes.formatted_address;
        this.lat = location_attributes.lat;
        this.lng = location_attributes.lng;
        this.value = location_attributes.formatted_address;
    }

    @Override
    public boolean isHazardField() {
        return false;
    }

    @Override
    public boolean isHidden() {
        return WORKER_PERMISSION_HIDDEN.equals(worker_permissions);
    }

    @Override
    public String getCustomFieldId() {
        return local_custom_field_id;
    }

    @Override
    public String getLabel() {
        return label;
    }


    @Override
    public boolean isRequired() {
        return WORKER_PERMISSION_REQUIRED.equals(worker_permissions);
    }

    @Override
    public boolean isReadOnly() {
        return WORKER_PERMISSION_READ_ONLY.equals(worker_permissions);
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public ArrayList<String> getMultipleValues() {
        return multiple_values;
    }

    @Override
    public String getPickListId() {
        return pick_list_id;
    }

    @Override
    public ArrayList<String> getPickListItems() {
        return pick_list_items;
    }

    /**
     * An explicit section_id wins. Otherwise the digits after "_section_" in custom_field_id are
     * used: "f_section_12" gives "12". "f_section_" gives "" because [0-9]* can match nothing, and
     * an id without "_section_" gives null.
     */
    public String absoluteSectionId() {
        if(null != section_id) {
            return section_id;
        }
        if (custom_field_id == null) {
            return null;
        }
        Pattern p = Pattern.compile("_section_([0-9]*)");
        Matcher m = p.matcher(custom_field_id);
        if(m.find()) {
            return m.group(1);
        } else {
            return null;
        }
    }

    /**
     * "free_text" is renamed to "text". multiple_values gets its own new list, while
     * pick_list_items is the same list object as the template's. The section comes from the
     * template's absoluteSectionId, so the derived id is stored directly.
     */
    public static NewCustomField fromCustomField(CustomField cf, NewJob job) {
        NewCustomField ncf = new NewCustomField();
        ncf.label = cf.label;
        ncf.order = cf.order;
        ncf.created_from_field = cf.id;
        ncf.pick_list_id = cf.pick_list_id;
        ncf.pick_list_items = cf.pick_list_items;
        ncf.field_type = cf.getType();
        if ("free_text".equals(ncf.field_type)) {
            ncf.field_type = "text";
        }
        if ("pick_list".equals(ncf.field_type)) {
            ncf.field_type = "pick_list";
        }
        if ("multi_pick_list".equals(ncf.field_type)) {
            ncf.field_type = "multi_pick_list";
        }
        ncf.value = cf.value;
        ncf.attachment_id = cf.getAttachmentId();
        ncf.setTemplateImageWasReplaced(false);
        ncf.local_custom_field_id = UUIDs.random().toString();
        if (cf.multiple_values != null) {
            ncf.multiple_values = new ArrayList<>(cf.multiple_values);
        }
        ncf.lat = cf.lat;
        ncf.lng = cf.lng;
        ncf.formatted_address = cf.formatted_address;
        ncf.has_multiple_values = cf.has_multiple_values;
        ncf.section_id = cf.absoluteSectionId();
        ncf.custom_field_id = cf.custom_field_id;

        ncf.job = job;

        // Precedence is read-only, then hidden, then required, with optional as the default. A
        // template flagged both hidden and required becomes hidden.
        ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_OPTIONAL;
        if (cf.isReadOnly()) {
            ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_READ_ONLY;
        } else if (cf.isHidden()) {
            ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_HIDDEN;
        } else if (cf.isRequired()) {
            ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_REQUIRED;
        }
        return ncf;
    }

    /**
     * Duplicates an existing job field onto another job. It carries over the value, the
     * multi-values and the template-image flag, and it gives the copy its own attachment
     * directory.
     */
    public static NewCustomField fromNewCustomField(NewCustomField cf, NewJob job) {
        NewCustomField ncf = new NewCustomField();
        ncf.label = cf.label;
        ncf.order = cf.order;
        ncf.created_from_field = cf.created_from_field;
        ncf.section_id = cf.section_id;
        ncf.custom_field_id = cf.custom_field_id;
        ncf.pick_list_id = cf.pick_list_id;
        ncf.pick_list_items = cf.pick_list_items;
        ncf.field_type = cf.getType();
        if ("free_text".equals(ncf.field_type)) {
            ncf.field_type = "text";
        }
        if ("pick_list".equals(ncf.field_type)) {
            ncf.field_type = "pick_list";
        }
        if ("multi_pick_list".equals(ncf.field_type)) {
            ncf.field_type = "multi_pick_list";
        }
        ncf.value = cf.value;
        if(null != cf.multiple_values){
            ncf.multiple_values = new ArrayList<>();
            ncf.multiple_values.addAll(cf.multiple_values);
        }
        ncf.has_multiple_values = cf.has_multiple_values;
        ncf.attachment_id = cf.getAttachmentId();
        // Reads the raw field rather than getAttachmentIdentifier, so a source without an
        // attachment key does not get one generated, and no directory copy is attempted.
        ncf.pending_attachment_upload = cf.getExistingAttachmentIdentifier();
        ncf.setTemplateImageWasReplaced(cf.isTemplateImageWasReplaced());
        if(null != ncf.pending_attachment_upload) {
            // The attachment directory is copied under a new random key, so the two fields do not
            // point at the same directory.
            String new_key = UUID.randomUUID().toString();
            File upload_dir = new CustomFieldFileManager().getUploadDirectory();
            try {
                FileUtils.copyDirectory(new File(upload_dir, ncf.pending_attachment_upload), new File(upload_dir, new_key));
            } catch (IOException e) {
                e.printStackTrace();
            }
            ncf.pending_attachment_upload = new_key;
        }

        ncf.job = job;

        ncf.local_custom_field_id = UUIDs.random().toString();

        ncf.lat = cf.lat;
        ncf.lng = cf.lng;
        ncf.formatted_address = cf.formatted_address;

        // Same precedence as in fromCustomField: read-only, then hidden, then required, then
        // optional.
        ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_OPTIONAL;
        if (cf.isReadOnly()) {
            ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_READ_ONLY;
        } else if (cf.isHidden()) {
            ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_HIDDEN;
        } else if (cf.isRequired()) {
            ncf.worker_permissions = NewCustomField.WORKER_PERMISSION_REQUIRED;
        }
        return ncf;
    }

    /**
     * The hidden check comes before any type check, so a hidden field of any type is reported as
     * HIDDEN whenever the "jobs" feature is absent. Unrecognised type strings map to UNKNOWN.
     */
    @Override
    public CustomFieldBase.UiType getUiType(Set<String> features) {
        final String type = getType();

        // Hidden fields are only shown when the "jobs" feature is enabled
        if (isHidden() && !features.contains("jobs")) {
            return UiType.HIDDEN;
        } else if ("free_text".equals(type)) {
            return UiType.TEXT;
        } else if ("pick_list".equals(type)) {
            return UiType.PICK_LIST;
        } else if ("multi_pick_list".equals(type)) {
            return UiType.MULTI_PICK_LIST;
        } else if ("number".equals(type)) {
            return UiType.NUMBER;
        } else if ("text".equals(type)) {
            // text fields with pick list items are shown as pick lists
            if (null != getPickListItems() && !getPickListItems().isEmpty()) {
                if(hasMultipleValues()) {
                    return UiType.MULTI_PICK_LIST;
                }
                return UiType.PICK_LIST;
            }

            return UiType.TEXT;
        } else if ("image".equals(type)) {
            return UiType.IMAGE;
        } else if ("datetime".equals(type)) {
            return UiType.DATE_TIME;
        } else if ("checkbox".equals(type)) {
            return UiType.CHECKBOX;
        } else if ("link".equals(type)) {
            return UiType.READ_ONLY;
        } else if ("currency".equals(type)) {
            return UiType.CURRENCY;
        } else if ("section_header".equals(type)) {
            return UiType.HEADER_CREATE_JOB;
        } else if ("signature".equals(type)) {
            return UiType.SIGNATURE;
        } else if("location".equals(type)) {
            return UiType.LOCATION;
        } else {
            return UiType.UNKNOWN;
        }
    }

    @Override
    public Long getAttachmentId() {
        return attachment_id;
    }

    /**
     * This getter has a side effect: the first call creates and keeps a random key, so later calls
     * return that same key.
     */
    @Override
    public String getAttachmentIdentifier() {
        if (pending_attachment_upload == null) {
            pending_attachment_upload = UUID.randomUUID().toString();
        }
        return pending_attachment_upload;
    }

    /**
     * Returns the same attachment_id as getAttachmentId.
     */
    @Override
    public Long getAttachmentIdLocal() {
        return attachment_id;
    }

    @Override
    public int getOrder() {
        return order;
    }

    private String getExistingAttachmentIdentifier() {
        return pending_attachment_upload;
    }

    @Override
    public boolean hasMultipleValues() {
        return has_multiple_values;
    }

    /**
     * The write order must match the private Parcel constructor read for read. Fields not written
     * here, such as job, uuid, lat, lng, formatted_address and custom_field_id, are null after
     * unparcelling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeLong(created_from_field, dest);
        Parcels.writeString(field_type, dest);
        Parcels.writeString(local_custom_field_id, dest);
        Parcels.writeString(label, dest);
        Parcels.writeString(pending_attachment_upload, dest);
        Parcels.writeString(worker_permissions, dest);
        Parcels.writeString(value, dest);
        Parcels.writeString(section_id, dest);
        Parcels.writeStringList(multiple_values, dest);
        Parcels.writeBoolean(has_multiple_values, dest);
        Parcels.writeString(pick_list_id, dest);
        Parcels.writeInteger(order, dest);
        Parcels.writeLong(attachment_id, dest);
        Parcels.writeBoolean(template_image_was_replaced, dest);
        Parcels.writeStringList(pick_list_items, dest);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public NewCustomField() {
    }

    public void setTemplateImageWasReplaced(boolean newValue) {
        this.template_image_was_replaced = newValue;
    }

    public boolean isTemplateImageWasReplaced() {
        return this.template_image_was_replaced;
    }

    /**
     * A datetime value is parsed by TimeFunctions.parseDate and shown as the device's medium date
     * plus its time format, joined by ", ". An empty or unparsable value shows "". Every other
     * type returns the raw value.
     */
    @Override
    public String getDisplayValue(Context context) {
        if ("datetime".equals(getType())) {
            if(this.value != null && !"".equals(this.value)) {
                try {
                    Date date = TimeFunctions.parseDate(value);
                    return DateFormat.getMediumDateFormat(context).format(date) + ", " + DateFormat.getTimeFormat(context).format(date);
                } catch (ParseException ignored) {}
            }
            return "";
        } else {
            return value;
        }
    }

    /**
     * A null input is treated as "". The method returns true only when the stored value changed,
     * so a null value updated with null becomes "" and returns true.
     */
    public boolean updateValue(String newVal) {
        if(newVal == null) {
            newVal = "";
        }
        if(!newVal.equals(this.value)) {
            this.value = newVal;
            return true;
        }
        return false;
    }

    private NewCustomField(Parcel in) {
        this.id = Parcels.readLong(in);
        this.created_from_field = Parcels.readLong(in);
        this.field_type = Parcels.readString(in);
        this.local_custom_field_id = Parcels.readString(in);
        this.label = Parcels.readString(in);
        this.pending_attachment_upload = Parcels.readString(in);
        this.worker_permissions = Parcels.readString(in);
        this.value = Parcels.readString(in);
        this.section_id = Parcels.readString(in);
        this.multiple_values = Parcels.readStringList(in);
        this.has_multiple_values = Parcels.readBoolean(in);
        this.pick_list_id = Parcels.readString(in);
        // order is a primitive, so a null Integer from the parcel becomes 0.
        Integer orderParceled = Parcels.readInteger(in);
        this.order = orderParceled != null ? orderParceled : 0;
        this.attachment_id = Parcels.readLong(in);
        this.template_image_was_replaced = Parcels.readBoolean(in);
        this.pick_list_items = Parcels.readStringList(in);
    }

    /**
     * Android looks up this static CREATOR to rebuild NewCustomField objects and arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<NewCustomField> CREATOR = new Parcelable.Creator<NewCustomField>() {
        @Override
        public NewCustomField createFromParcel(Parcel source) {
            return new NewCustomField(source);
        }

        @Override
        public NewCustomField[] newArray(int size) {
            return new NewCustomField[size];
        }
    };

}
