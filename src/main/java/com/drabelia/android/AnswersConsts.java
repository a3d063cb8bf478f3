/*
 * Holds the fixed strings that name analytics events and their attributes; they are passed to
 * VWCustomEvent and VWLog.logToAnswers. KEY_ constants are attribute names, VALUE_ and REASON_
 * constants are attribute values, and EVENT_ constants are event names. App.onCreate, for example,
 * builds the launch event from EVENT_APP_LAUNCH with the KEY_VIEW_MODE and KEY_GEOCODER_PRESENT
 * attributes. Every member is a compile-time String constant, so Java inlines the values into
 * callers, and a changed value reaches a caller only when that caller is recompiled.
 */
package com.drabelia.android;

public class AnswersConsts {
	/**
	 * Attribute keys are logged exactly as written, with spaces and capitals, as in "View Mode"
	 * and "Account ID".
	 */
	public static final String KEY_METHOD = "Method";
	public static final String KEY_RESULT = "Result";
	public static final String KEY_SOURCE = "Source";
	public static final String KEY_REASON = "Reason";
	public static final String KEY_DURATION = "Duration";
    public static final String KEY_VIEW_MODE = "View Mode";
	public static final String KEY_STATE = "State";
    public static final String KEY_ACCOUNT_ID = "Account ID";

	/**
	 * App.onCreate pairs this key with the text of Geocoder.isPresent(), or with "error" when that
	 * call throws.
	 */
	public static final String KEY_GEOCODER_PRESENT = "Geocoder present";

	/**
	 * Values for the source attribute, one per place an action can start from; each string differs
	 * from the others, so the entry points stay distinguishable in logged data.
	 */
	public static final String VALUE_SOURCE_JOB_DETAILS_MENU = "Job Details Menu";
	public static final String VALUE_SOURCE_JOB_REPORTS_MENU = "Job Reports Menu";
	public static final String VALUE_SOURCE_MESSAGE_NOTIFICATION = "Message Notification";
	public static final String VALUE_SOURCE_JOB_LIST = "Job List";
	public static final String VALUE_SOURCE_JOB_DETAILS_SCREEN = "Job Details Screen";
	public static final String VALUE_SOURCE_JOB_DETAILS_TAB = "Job Details Tab";
	public static final String VALUE_SOURCE_MAP_SCREEN = "Map Screen";
	public static final String VALUE_SOURCE_MAIN_ACTIVITY_FAB = "MainActivity FAB";
    public static final String VALUE_SOURCE_MAP_MENU = "Map Menu";
	public static final String VALUE_SOURCE_STEP_LIST = "Step List";
	public static final String VALUE_SOURCE_NAVIGATION_MENU = "Navigation Menu";

	/**
	 * Values for the method attribute, naming how an input was obtained, for example by barcode
	 * scan, API, URL or manual entry.
	 */
	public static final String VALUE_METHOD_BARCODE = "Barcode";
	public static final String VALUE_METHOD_API = "API";
	public static final String VALUE_METHOD_URL = "URL";
	public static final String VALUE_METHOD_MANUAL = "Manual";
    public static final String VALUE_METHOD_APP = "App";
	public static final String VALUE_METHOD_PRICEBOOK = "Pricebook";

	/**
	 * Result and state values are separate sets: VALUE_RESULT_CANCELED is spelled "Cancelled" and
	 * VALUE_STATE_CANCELED is spelled "Canceled", so the two are different strings and neither can
	 * be matched against the other.
	 */
	public static final String VALUE_RESULT_OK = "OK";
	public static final String VALUE_RESULT_CANCELED = "Cancelled";
	public static final String VALUE_STATE_SUCCESS = "Success";
	public static final String VALUE_STATE_CANCELED = "Canceled";

	/**
	 * Three location-check outcomes: good, bad with a resolution started, or bad with no
	 * resolution available.
	 */
	public static final String VALUE_STATE_LOCATION_GOOD = "Good";
	public static final String VALUE_STATE_LOCATION_BAD_WITH_RESOLUTION = "Bad, Resolution started";
	public static final String VALUE_STATE_LOCATION_BAD_NO_RESOLUTION = "Bad, Resolution unavailable";

	/**
	 * Short reason texts that describe a failure as either a network error or an unknown error.
	 */
	public static final String REASON_ERROR_NETWORK = "Network error";
	public static final String REASON_ERROR_UNKNOWN = "Unknown error";

	// Events
	public static final String EVENT_ABOUT = "About Clicked";
	/**
	 * Event names mix click names ending in "Clicked" with state-change names such as "Job
	 * Accepted" or "Job Paused"; the string is the logged name, so renaming one changes what is
	 * reported.
	 */
	public static final String EVENT_BARCODE_SEARCH_CLICKED = "Barcode Search Clicked";
	public static final String EVENT_CREATE_INCIDENT = "Create Incident Clicked";
	public static final String EVENT_CREATE_JOB = "Create Job Clicked";
	public static final String EVENT_CREATE_QUOTE = "Create Quote Clicked";
	public static final String EVENT_EMAIL_INVOICE = "Email Invoice Clicked";
	public static final String EVENT_EMAIL_JOB_STATUS = "Email Job Status Clicked";
	public static final String EVENT_JOB_ACCEPTED = "Job Accepted";
	public static final String EVENT_JOB_CALENDAR = "Job Calendar Clicked";
	public static final String EVENT_JOB_DECLINED = "Job Declined";
	public static final String EVENT_JOB_LIST = "Job List Clicked";
	public static final String EVENT_JOB_MAP = "Job Map Clicked";
	public static final String EVENT_JOB_MAP_LEGEND_CHANGED = "Job Map Legend Items changed";
	public static final String EVENT_JOB_PAUSED = "Job Paused";
	public static final String EVENT_JOB_UNPAUSED = "Job Unpaused";
	public static final String EVENT_MANUAL_SYNC = "Manual Sync Clicked";
	public static final String EVENT_MAP_DIRECTIONS = "Map Directions Clicked";
	public static final String EVENT_MAP_EXTERNAL_MAPS_APP = "External Maps App Launched";
	public static final String EVENT_MAP_NAVIGATION = "Map Navigation Clicked";
	public static final String EVENT_MAP_STREET_VIEW = "Map Street View Clicked";
	public static final String EVENT_MAP_TAB = "Map Tab Accessed";
	public static final String EVENT_MESSAGING = "Messaging Clicked";
	public static final String EVENT_OFFLINE_JOBS = "Offline Jobs Clicked";
	public static final String EVENT_POD_PHOTO = "POD Photo";
	public static final String EVENT_POD_SIGNATURE = "POD Signature";
	public static final String EVENT_SEARCH_RESULT_CHOSEN = "Search Result Chosen";
	public static final String EVENT_SETTINGS = "Settings Clicked";
	public static final String EVENT_SHIFT_CUSTOM_TIME_SELECTED = "Shift Off Custom Time Selected";
	public static final String EVENT_SHIFT_OFF = "Shift Off Clicked";
	public static final String EVENT_SHIFT_OFF_DIALOG = "Shift Off Dialog";
	public static final String EVENT_SHIFT_ON = "Shift On Clicked";
	public static final String EVENT_STEP_COMPLETED = "Step Completed";
    public static final String EVENT_SYNC_ACTIVITY = "Sync Activity Clicked";

	/**
	 * Invoice events; the tax-rate pair marks the start of a tax-rate edit and its finish.
	 */
	public static final String EVENT_INVOICE = "Invoice Clicked";
	public static final String EVENT_INVOICE_ITEM_ADDED = "Invoice Item Added";
	public static final String EVENT_INVOICE_ITEM_EDITED = "Invoice Item Edited";
	public static final String EVENT_INVOICE_TAX_RATE = "Edit Tax Rate Clicked";
	public static final String EVENT_INVOICE_TAX_RATE_FINISH = "Edit Tax Rate Finished";

	/**
	 * App.onCreate logs this event with the view-mode and geocoder attributes, and that method
	 * runs once per process start.
	 */
	public static final String EVENT_APP_LAUNCH = "Application Launch";

	/**
	 * Output actions: printing a receipt, and downloading the invoice or job status as a PDF.
	 */
	public static final String EVENT_PRINT_RECEIPT = "Print Receipt Clicked";
	public static final String EVENT_PDF_INVOICE = "Download PDF Invoice Clicked";
	public static final String EVENT_PDF_JOB_STATUS = "Download PDF Job Status Clicked";

	public static final String EVENT_LOCATION_SETTINGS = "Location Settings";

	/**
	 * Events for the barcode and select-location buttons shown on individual fields.
	 */
	public static final String EVENT_FIELD_BARCODE_BUTTON_CLICKED = "Field Barcode Button Clicked";
	public static final String EVENT_FIELD_SELECT_LOCATION_CLICKED = "Select Location Button Clicked";


}
