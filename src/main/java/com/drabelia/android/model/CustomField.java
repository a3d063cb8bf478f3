/*
 * Holds one custom form field: it is stored by OrmLite in the custom_fields table, its exposed
 * fields are serialized by Gson, and Android components pass it around as a Parcelable. A field
 * may belong to a job, a hazard or an asset. Its type string decides how completeness, emptiness,
 * display text and the widget kind are worked out. Edits go through updateValue or updateValues,
 * which report whether anything changed, and then persistUpdate saves the row and writes a
 * CustomFieldUpdate. If that job and field already have one, persistUpdate reuses its key instead
 * of adding another. Image and PDF checks look for local files through CustomFieldFileManager and
 * fall back to the server attachment id.
 */
package com.drabelia.android.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.drabelia.android.App;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDaoImpl;
import com.drabelia.android.db.dao.CustomFieldUpdateDao;
import com.drabelia.android.ui.component.signature.SignatureData;
import com.drabelia.android.util.Base64;
import com.drabelia.android.util.ConditionalLogicValidator;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.Parcels;
import com.drabelia.android.util.TimeFunctions;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * CustomFieldDaoImpl serves this table, and rows are keyed by the id field declared near the end
 * (id = true, not generated), not by uuid.
 */
@DatabaseTable(tableName = "custom_fields", daoClass = CustomFieldDaoImpl.class)
public class CustomField implements CustomFieldBase, Parcelable {
    private static final String TAG = "CustomField";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_UUID = "uuid";
    public static final String SECTION_HEAD_TYPE = "section_header";
    /**
     * completed, getDisplayValue and isEmpty compare against the literals "1" and "0" directly
     * rather than through these constants, so both places need to change together.
     */
    public static final String CHECKBOX_TRUE_VALUE = "1";
    public static final String CHECKBOX_FALSE_VALUE = "0";

    /**
     * Factory for fields created on the device: it assigns a random UUID, so getUUID returns that
     * UUID instead of deriving one, whereas the no-argument OrmLite constructor leaves uuid null.
     */
    public static CustomField create() {
        CustomField customField = new CustomField();
        customField.uuid = UUID.randomUUID().toString();
        return customField;
    }

    /**
     * Only the eleven values written by writeToParcel come back. So uuid, job, hazard, asset,
     * custom_field_id, attachment_type, the location columns and the read_only, hidden and
     * required flags are at their defaults (null or false) after unparcelling.
     */
    private CustomField(Parcel in) {
        id = Parcels.readLong(in);
        type = Parcels.readString(in);
        label = Parcels.readString(in);
        value = Parcels.readString(in);
        multiple_values = (ArrayList<String>) (ArrayList<?>) Parcels.readStringList(in);
        has_multiple_values = Parcels.readBoolean(in);
        pick_list_id = Parcels.readString(in);
        order = Parcels.readInteger(in);
        section_id = Parcels.readString(in);
        attachment_id = Parcels.readLong(in);
        pick_list_items = (ArrayList<String>) (ArrayList<?>) Parcels.readStringList(in);
    }

    /**
     * Null for rows not made through create(); getUUID then derives a name-based value each time
     * it is called, without storing it.
     */
    @DatabaseField
    public String uuid;


    @DatabaseField(foreign = true, canBeNull = true)
    public Job job;

    @DatabaseField(foreign = true, canBeNull = true)
    public Hazard hazard;

    @Expose
    @DatabaseField
    public boolean read_only = false;

    @Expose
    @DatabaseField
    public boolean hidden = false;

    /**
     * When set, getAttachmentIdLocal returns this in preference to attachment_id.
     */
    @DatabaseField(canBeNull = true)
    public Long attachment_id_local = null;

    @Expose
    @DatabaseField
    public Boolean attachment_pending;

    @DatabaseField(foreign = true, canBeNull = true)
    public Asset asset;

    @Expose
    @DatabaseField(canBeNull = true)
    public String formatted_address;

    /**
     * When section_id is null, absoluteSectionId scans this for a "_section_<digits>" fragment.
     */
    @Expose
    @DatabaseField
    public String custom_field_id;

    @Expose
    @DatabaseField(canBeNull = true)
    public Double lat;

    @Expose
    @DatabaseField(canBeNull = true)
    public Double lng;


    /**
     * MIME type of the attachment; isPDFType needs an exact, case-sensitive "application/pdf" to
     * route the field to PDF handling.
     */
    @Expose
    @DatabaseField
    public String attachment_type;

    /**
     * Builds a version-3 (MD5, name-based) UUID from label + type + id, so the same three values
     * always give the same result. Null parts join as the text "null": label "Notes", type
     * "free_text" and id null hash the string "Notesfree_textnull".
     */
    public String getUUID() {
        String initialString = label + type + id;

        if (uuid == null) {
            UUID uuid = UUID.nameUUIDFromBytes(initialString.getBytes());
            return uuid.toString();
        } else {
            return uuid;
        }
    }

    /**
     * Builds the attributes lazily from lat, lng and formatted_address and caches them. With no
     * cached object and either coordinate null, it returns null.
     */
    public LocationAttributes getLocation() {

        if (location_attributes == null && lat != null && lng != null) {
            location_attributes = new LocationAttributes(lat, lng, formatted_address);
        }

        return location_attributes;
    }

    /**
     * Copies the address and coordinates into the persisted columns and sets value to the address.
     * As a result, completed(), isEmpty() and the display text treat a chosen location as filled.
     * A null argument throws NullPointerException on the next line.
     */
    public void setLocationAttributes(LocationAttributes locationAttributes) {
        this.location_attributes = locationAttributes;
        this.formatted_address = location_attributes.formatted_address;
        this.lat = location_attributes.lat;
        this.lng = location_attributes.lng;

        this.value = locationAttributes.formatted_address;
    }

	/* BEGIN CF UPDATE SUPPORT */

    public boolean updateValue(String updatedValue) {
        // Null becomes "" before comparing, so clearing a field whose value is null still reports
        // true and stores "". The boolean tells the caller whether persistUpdate is worth calling.
        if (updatedValue == null) {
            updatedValue = "";
        }
        if (!updatedValue.equals(value)) {
            value = updatedValue;
            return true;
        }
        return false;
    }

    /**
     * Compares as sets, so order and duplicates alone are not a change: existing [a, b] against
     * updated [b, a, a] returns false and leaves the list untouched. On a real change, the
     * existing list object is cleared and refilled in the caller's order. A null multiple_values
     * makes the HashSet constructor throw.
     */
    public boolean updateValues(ArrayList<String> updatedValues) {
        VWLog.i(TAG, "Edited field! After: %s", String.valueOf(getMultipleValues()));
        Set<String> existingSet = new HashSet<String>(getMultipleValues());
        Set<String> updatedSet = new HashSet<String>(updatedValues);
        if (!updatedSet.equals(existingSet)) {
            getMultipleValues().clear();
            getMultipleValues().addAll(updatedValues);
            return true;
        }
        return false;
    }

    /**
     * Saves the field row first, then snapshots it into a CustomFieldUpdate, passing the running
     * activity to setLocationData before the update is queued.
     */
    public void persistUpdate(Activity runningActivity) {
        try {
            // after the update, commit the updated value to the CustomField

            Daos.get(CustomField.class).update(this);

            // and also create (or replace) the CustomFieldUpdate for it

            CustomFieldUpdate update = new CustomFieldUpdate(this);
            update.setLocationData(runningActivity);

            // only allow one update to be persisted per job+customfield

            CustomFieldUpdateDao dao = (CustomFieldUpdateDao) Daos.get(CustomFieldUpdate.class);
            // Finds a queued update with the same job_id and cf_id; copying its primary key makes
            // the write an update, so this path keeps a single pending row per job and field.
            CustomFieldUpdate existingUpdate = dao.queryBuilder().where().eq("job_id", update.job_id).and().eq("cf_id",
                    update.cf_id).queryForFirst();
            if (existingUpdate != null) {
                update.id = existingUpdate.id; // set the autogen primary key
                dao.update(update);
                VWLog.i(TAG, "Updated existing CustomFieldUpdate for custom field %s with value %s", getUUID(), value);
            } else {
                dao.create(update);
                VWLog.i(TAG, "Created new CustomFieldUpdate for custom field %s with value %s", getUUID(), value);
            }
        } catch (SQLException e) {
            // Any SQLException in the steps above is printed and not rethrown, so callers cannot
            // tell whether the field row or its update row was written.
            e.printStackTrace();
        }
    }

	/* END CF UPDATE SUPPORT */

    public boolean isValid() {

        // Fails only when the field is required, not completed, and reported visible by
        // ConditionalLogicValidator, so a required field hidden by conditions passes. Because &&
        // short-circuits, completed() and the visibility check run only for required fields.
        boolean isValid = true;

        if (required && !this.completed() && ConditionalLogicValidator.isConditionallyVisible(this)) {
            isValid = false;
        }

        return isValid;
    }

    /**
     * Image fields go to the PDF or image attachment check according to attachment_type. A
     * checkbox needs exactly "1". A multi pick list needs a non-null, non-empty list. A signature
     * rejects "" and the empty JSON object "{}". Every other type, including pick_list and
     * datetime, needs only a non-empty value.
     */
    public boolean completed() {
        if ("image".equals(type)) {
            if (isPDFType()) {
                return hasPDFAttachment();
            }
            return hasImageAttachment();
        } else if ("checkbox".equals(type)) {
            return value != null && "1".equals(value);
        } else if ("multi_pick_list".equals(type)) {
            return multiple_values != null && !multiple_values.isEmpty();
        } else if ("signature".equals(type)) {
            return value != null && !"".equals(value) && !"{}".equals(value);
        } else if ("pick_list".equals(type)) {
            return value != null && !"".equals(value);
        } else if ("datetime".equals(type)) {
            return value != null && !"".equals(value);
        } else {
            return value != null && !"".equals(value);
        }
    }

    /**
     * Stored as a serialized blob rather than as separate rows.
     */
    @Expose
    @DatabaseField(canBeNull = true, dataType = DataType.SERIALIZABLE)
    public ArrayList<String> pick_list_items;

    /**
     * Shapes value for display by type; types with no branch, and signatures that are blank or
     * fail to parse, return the raw value, which can be null.
     */
    @Override
    public String getDisplayValue(Context context) {
        if ("datetime".equals(type)) {
            // A blank datetime, or one TimeFunctions.parseDate rejects, shows as "", never as the
            // raw string; parsed dates use the device's medium date format plus its time format.
            if (value == null || "".equals(value)) {
                return "";
            }

            try {
                Date date = TimeFunctions.parseDate(value);

                return DateFormat.getMediumDateFormat(context).format(date) + ", "
                        + DateFormat.getTimeFormat(context).format(date);
            } catch (ParseException e) {
                return "";
            }
        } else if ("checkbox".equals(type)) {
            // For example, a checked field labelled "Done" shows "[ x ] Done", and any value other
            // than "1", null included, shows the empty box.
            return ("1".equals(value) ? "[ x ] " : "[   ] ") + label;
        } else if ("currency".equals(type)) {
            // A null value prints as "<symbol> null" here, because string concatenation turns null
            // into the text "null".
            return App.prefs().getCurrencySymbol() + " " + value;
        } else if ("multi_pick_list".equals(type)) {
            return StringUtils.join(multiple_values, ", ");
        } else if ("signature".equals(type)) {
            if (value != null && !StringUtils.isEmpty(value)) {
                // Value is signature JSON; the summary string gets the signed-at time, or "" when
                // it is absent, plus the signer.
                SignatureData signatureData = GsonInstance.getSignatureInstance().fromJson(value, SignatureData.class);

                if (signatureData != null) {
                    String signedAtString = "";
                    if (signatureData.getSignedAt() != null) {
                        signedAtString = java.text.DateFormat.getDateTimeInstance().format(signatureData.getSignedAt());
                    }
                    return context.getString(R.string.signature_summary, signedAtString, signatureData.getSignedBy());
                }
            }
        }
        return value;
    }

    /**
     * Calls equals on type, so a null type throws NullPointerException.
     */
    public boolean isSectionHeader() {
        return getType().equals(SECTION_HEAD_TYPE);
    }

    /**
     * Prefers the explicit section_id. Otherwise it takes the digits after the first "_section_"
     * in custom_field_id, so "cf_section_12_3" gives "12". Because the group is [0-9]*,
     * "x_section_" with no digits gives "" rather than null.
     */
    public String absoluteSectionId() {
        if (section_id != null) {
            return section_id;
        }
        if (custom_field_id == null) {
            return null;
        }
        Pattern pat = Pattern.compile("_section_([0-9]*)");
        Matcher m = pat.matcher(custom_field_id);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    public boolean isJobField() {
        return this.job != null;
    }

    @Override
    public String getType() {

        // possible values include:
        // 'number', 'datetime', 'checkbox', 'free_text', 'image', 'link'

        return type;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public CustomField() {
        // required for ormlite
    }

    /**
     * String form of the numeric primary key, so a null id gives "null"; this is not the
     * custom_field_id column.
     */
    @Override
    public String getCustomFieldId() {
        return String.valueOf(id);
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    @Override
    public boolean isHazardField() {
        return this.hazard != null;
    }

    public boolean isAssetField() {
        return this.asset != null;
    }

    @Override
    public boolean isReadOnly() {
        return read_only;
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
        return this.pick_list_items;
    }

    /**
     * Checks run in priority order: hidden first, then PDF attachments of any type, then read-only
     * image, checkbox, signature, pick lists and text, then editable types. Read-only link,
     * number, currency and location fields get their editable kinds, because those checks come
     * before the final read-only catch-all. Read-only datetime is tested just before editable
     * datetime. A read-only field of any other type gets READ_ONLY; otherwise the result is
     * UNKNOWN. A null type fails every equals check, so it lands in READ_ONLY or UNKNOWN.
     */
    public UiType getUiType(Set<String> support) {
        if (hidden) {
            return UiType.HIDDEN;
        } else if (isPDFType()) {
            return UiType.IMAGE_PDF;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_IMAGE.equals(getType())) {
            return UiType.IMAGE_RO;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_CHECKBOX.equals(getType())) {
            return UiType.CHECKBOX_RO;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_SIGNATURE.equals(getType())) {
            return UiType.SIGNATURE_READ_ONLY;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_PICK_LIST.equals(getType())) {
            return UiType.PICK_LIST_READ_ONLY;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_MULTI_PICK_LIST.equals(getType())) {
            return UiType.MULTI_PICK_LIST_READ_ONLY;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_FREE_TEXT.equals(getType())) {
            return UiType.READ_ONLY;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_TEXT.equals(getType())) {
            return UiType.READ_ONLY;
        } else if (CUSTOM_FIELD_TYPE_URL.equals(getType())) {
            return UiType.URL;
        } else if (CUSTOM_FIELD_TYPE_FREE_TEXT.equals(getType())) {
            return UiType.TEXT;
        } else if (CUSTOM_FIELD_TYPE_TEXT.equals(getType())) {
            return UiType.TEXT;
        } else if (CUSTOM_FIELD_TYPE_PICK_LIST.equals(getType())) {
            return UiType.PICK_LIST;
        } else if (CUSTOM_FIELD_TYPE_MULTI_PICK_LIST.equals(getType())) {
            return UiType.MULTI_PICK_LIST;
        } else if (CUSTOM_FIELD_TYPE_IMAGE.equals(getType())) {
            return UiType.IMAGE;
        } else if (CUSTOM_FIELD_TYPE_NUMBER.equals(getType())) {
            return UiType.NUMBER;
        } else if (CUSTOM_FIELD_TYPE_CURRENCY.equals(getType())) {
            return UiType.CURRENCY;
        } else if (isReadOnly() && CUSTOM_FIELD_TYPE_DATE_TIME.equals(getType())) {
            return UiType.DATE_TIME_RO;
        } else if (CUSTOM_FIELD_TYPE_DATE_TIME.equals(getType())) {
            return UiType.DATE_TIME;
        } else if (CUSTOM_FIELD_TYPE_CHECKBOX.equals(getType())) {
            return UiType.CHECKBOX;
        } else if (CUSTOM_FIELD_TYPE_HEADER.equals(getType())) {
            return UiType.HEADER;
        } else if (CUSTOM_FIELD_TYPE_SIGNATURE.equals(getType())) {
            return UiType.SIGNATURE;
        } else if (CUSTOM_FIELD_TYPE_LOCATION.equals(getType())) {
            return UiType.LOCATION;
        } else if (isReadOnly() && !CUSTOM_FIELD_TYPE_HEADER.equals(getType())) {
            return UiType.READ_ONLY;
        } else {
            return UiType.UNKNOWN;
        }
    }

    @Override
    public Long getAttachmentId() {
        return attachment_id;
    }

    /**
     * Falls back to the server attachment_id; if both are null, it returns null.
     */
    public Long getAttachmentIdLocal() {
        return attachment_id_local != null ? attachment_id_local : attachment_id;
    }

    @Override
    public String getAttachmentIdentifier() {
        // A null attachment_id gives the string "null".
        return String.valueOf(attachment_id);
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public boolean hasMultipleValues() {
        return has_multiple_values;
    }

    /**
     * For image fields, embeds the thumbnail as a base64 data URI in an img tag after a line
     * break, with the MIME type declared as image/png. A missing thumbnail or a read error yields
     * "". Every other type uses getDisplayValue.
     */
    public String getPrintableValue(Context context) {
        CustomFieldFileManager fileManager = new CustomFieldFileManager();
        if ("image".equals(getType())) {
            File imageFile = fileManager.getThumbnailIfExists(this);
            if (imageFile != null) {
                try {
                    byte[] imageBytes = FileUtils.readFileToByteArray(imageFile);
                    String base64Image = Base64.encodeToString(imageBytes, Base64.NO_WRAP);
                    return "<br/><img src='data:image/png;base64," + base64Image + "'>";
                } catch (IOException ioe) {
                }
            }
            return "";
        } else {
            return this.getDisplayValue(context);
        }
    }

    /**
     * Case-insensitive substring match against the label or the raw value, not the display text.
     * An empty term matches any field whose label or value is non-null, and a null term throws.
     */
    public boolean matchesSearchTerm(String filterTerm) {
        filterTerm = filterTerm.toLowerCase();
        return (this.label != null && this.label.toLowerCase().contains(filterTerm)) || (this.value != null && this.value.toLowerCase().contains(filterTerm));
    }

    public boolean isPDFType() {
        if (attachment_type != null) {
            return attachment_type.equals("application/pdf");
        }

        return false;
    }

    /**
     * All three disk lookups run before the results are combined. A recorded server attachment id
     * counts even when no local file exists.
     */
    public boolean hasImageAttachment() {

        // check for on-disk attachment ...

        CustomFieldFileManager fileManager = new CustomFieldFileManager();

        boolean hasThumbnail = fileManager.getThumbnailIfExists(this) != null;
        boolean hasLarge = fileManager.getFileIfExists(this, "large") != null;
        boolean hasOriginal = fileManager.getFileIfExists(this, "original") != null;

        // or check for a server-side attachment ...

        boolean hasAttachment = attachment_id != null;

        return hasOriginal || hasLarge || hasThumbnail || hasAttachment;
    }

    public boolean hasPDFAttachment() {
        CustomFieldFileManager fileManager = new CustomFieldFileManager();
        // The local PDF is looked up under a fixed file name, not under a size variant like the
        // image files.
        boolean hasLocalPDF = fileManager.getFileIfExists(this, "vworkfile.pdf") != null;

        boolean hasAttachment = attachment_id != null;

        return hasLocalPDF || hasAttachment;
    }

    /**
     * Both checks accept a non-null attachment_id, so any field with a server attachment counts
     * here, whatever its type.
     */
    public boolean hasAttachment() {
        return hasImageAttachment() || hasPDFAttachment();

    }


    public boolean isImageType() {
        return type.equals("image");
    }

    public boolean isPickListType() {
        return type.equals("pick_list");
    }

    public boolean isMultiPickListType() {
        return type.equals("multi_pick_list");
    }

    public boolean isCheckboxType() {
        return type.equals("checkbox");
    }

    public boolean isSignatureType() {
        return type.equals("signature");
    }

    /**
     * Emptiness rules, which differ from completed(). Image fields are empty only when no
     * attachment exists. A checkbox is empty at "0", while other checkbox values go to the generic
     * test. A non-empty multi pick list is not empty, and a null or empty one falls through to the
     * value test. The attachment lookups at the top run for every type, and isImageType throws on
     * a null type.
     */
    public boolean isEmpty() {
        boolean hasAttachment = this.hasAttachment();
        if (isImageType() && hasAttachment()) {
            return false;
        } else if (isImageType() && !hasAttachment) {
            return true;
        }

        if (isCheckboxType() && "0".equals(this.value)) {
            return true;
        }

        if (isMultiPickListType() && multiple_values != null && multiple_values.size() > 0) {
            return false;
        }

        if (isSignatureType() && "".equals(this.value)) {
            return true;
        }

        return this.value == null || "".equals(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor field for field; adding, removing or reordering a
     * value here without changing the constructor breaks every unparcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Parcels.writeLong(id, dest);
        Parcels.writeString(type, dest);
        Parcels.writeString(label, dest);
        Parcels.writeString(value, dest);
        Parcels.writeStringList(multiple_values, dest);
        Parcels.writeBoolean(has_multiple_values, dest);
        Parcels.writeString(pick_list_id, dest);
        Parcels.writeInteger(order, dest);
        Parcels.writeString(section_id, dest);
        Parcels.writeLong(attachment_id, dest);
        Parcels.writeStringList(pick_list_items, dest);
    }

    /**
     * Android's Parcelable entry point; each field is rebuilt through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomField> CREATOR = new Parcelable.Creator<CustomField>() {
        @Override
        public CustomField createFromParcel(Parcel source) {
            return new CustomField(source);
        }

        @Override
        public CustomField[] newArray(int size) {
            return new CustomField[size];
        }
    };

    /**
     * Not a database column; getLocation rebuilds it from lat and lng, and Gson includes it when
     * it is set.
     */
    @Expose
    private LocationAttributes location_attributes;

    /**
     * Supplied primary key (id = true without generation); persistUpdate copies it into
     * CustomFieldUpdate.cf_id.
     */
    @Expose
    @DatabaseField(id = true)
    public Long id;

    @Expose
    @DatabaseField
    public String type;
    @Expose
    @DatabaseField
    public String label;
    @Expose
    @DatabaseField(defaultValue = "false")
    public boolean required = false;
    @Expose
    @DatabaseField
    public String value;
    /**
     * Serialized blob; updateValues clears and refills this list in place and needs it non-null.
     */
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

    /**
     * When null, absoluteSectionId derives a section from custom_field_id.
     */
    @Expose
    @DatabaseField
    public String section_id;

    /**
     * Any non-null value makes both hasImageAttachment and hasPDFAttachment true, whatever files
     * are on disk.
     */
    @Expose
    @DatabaseField
    public Long attachment_id;
}
