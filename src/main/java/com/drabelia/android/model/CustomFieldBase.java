/*
 * Declares the contract for custom field models: the type strings stored in a field's type column,
 * the UiType kinds used to pick a widget, and the accessors used by rendering and validation code.
 * CustomField implements it, and its getUiType compares getType() against these constants to
 * choose a UiType.
 */
package com.drabelia.android.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Set;

public interface CustomFieldBase {


	/**
	 * Interface fields are implicitly public static final. The header value equals
	 * CustomField.SECTION_HEAD_TYPE, so both must change together.
	 */
	static String CUSTOM_FIELD_TYPE_HEADER = "section_header";
	static String CUSTOM_FIELD_TYPE_FREE_TEXT = "free_text";
	static String CUSTOM_FIELD_TYPE_TEXT = "text";
	static String CUSTOM_FIELD_TYPE_URL = "link";
	static String CUSTOM_FIELD_TYPE_NUMBER = "number";
    static String CUSTOM_FIELD_TYPE_DATE_TIME = "datetime";
	static String CUSTOM_FIELD_TYPE_CHECKBOX = "checkbox";
	static String CUSTOM_FIELD_TYPE_PICK_LIST = "pick_list";
	static String CUSTOM_FIELD_TYPE_SIGNATURE = "signature";
	static String CUSTOM_FIELD_TYPE_MULTI_PICK_LIST = "multi_pick_list";
	static String CUSTOM_FIELD_TYPE_IMAGE = "image";
	static String CUSTOM_FIELD_TYPE_CURRENCY = "currency";
    static String CUSTOM_FIELD_TYPE_LOCATION = "location";
	static String CUSTOM_FIELD_TYPE_READ_ONLY = "read_only";
	
	
	/**
	 * The variants ending in RO or READ_ONLY are picked from a field's read-only flag, not from
	 * its type string.
	 */
	public static enum UiType {
		TEXT,
        DATE_TIME,
        DATE_TIME_RO,
        NUMBER,
        IMAGE,
        IMAGE_RO,
        IMAGE_PDF,
        PICK_LIST,
        PICK_LIST_READ_ONLY,
        UNKNOWN,
        READ_ONLY,
        HIDDEN,
        URL,
        CURRENCY,
		CHECKBOX_RO,
        CHECKBOX,
        MULTI_PICK_LIST,
        HEADER,
		HEADER_CREATE_JOB,
		SIGNATURE_READ_ONLY,
		MULTI_PICK_LIST_READ_ONLY,
		SIGNATURE,
        LOCATION
	}
	
	String getCustomFieldId();
	
	String getLabel();
	
	boolean isRequired();

	boolean isHidden();
	
	boolean isHazardField();
	
	boolean isReadOnly();
	
	public String getValue();	
	
	public ArrayList<String> getMultipleValues();	
	
	public String getPickListId();
	
	public ArrayList<String> getPickListItems();
	
	public UiType getUiType(Set<String> supportedFieldTypes);
	
	public Long getAttachmentId();
	
	/**
	 * In CustomField, the local id is returned when set, otherwise the server attachment id.
	 */
	public Long getAttachmentIdLocal();
	
	public String getAttachmentIdentifier();

	public int getOrder();
	
	public boolean hasMultipleValues();
	
	public String getDisplayValue(Context context);

    LocationAttributes getLocation();

    String getUUID();

    String getType();
}
