/*
 * Holds the signed-in user's session as parsed from JSON: identity, access token, account
 * settings, granted permission names, and collections of related records such as workers, messages
 * and groups. It has no table mapping, so it lives only in memory; the PERMISSION constants give
 * the permission names as plain strings.
 */
package com.drabelia.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

public class UserSession {

	@Expose
	@SerializedName("id")
	public long remote_id;
	
	@Expose
	public String name;

	@Expose
	public String email;

	/**
	 * UserSessionBuilder blanks this field while logging the parsed session and puts it back
	 * afterwards.
	 */
	@Expose
	public String single_access_token;
    
    @Expose
    public Account account;
    
    /**
     * Left null by Gson when the JSON has no permissions key.
     */
    @Expose
    public String[] permissions;
    
    @Expose
    public String mobile_customer_permission;

    @Expose
    public String mobile_invoice_permission;
    
    /**
     * Each collection stays null when its key is missing from the JSON, rather than becoming
     * empty.
     */
    @Expose
    public Collection<Worker> workers;
    
    @Expose
    public Collection<Message> messages;
    
    @Expose
    public Collection<Group> groups;

    @Expose
    public Collection<Tag> tags;

    @Expose
    public Collection<MessagingContact> messaging_contacts;

    @Expose
    public Collection<Partner> partners;

    /**
     * Read from a JSON key of the same name as the field.
     */
    @Expose
    public AppUpgradeInfo mobile_versions;
    
	/**
	 * Permission names held as constants so that checks compare against one fixed spelling.
	 */
	public static final String PERMISSION_CREATE_JOB = "mobile_jobs_create";
	public static final String PERMISSION_ASSIGN_JOB = "mobile_jobs_assign";
	public static final String PERMISSION_HAS_ASSETS = "mobile_jobs_assets";
    public static final String PERMISSION_CONFIRM = "confirm_job";
    public static final String PERMISSION_JOBS = "jobs";
    public static final String PERMISSION_WORKER_EDIT_JOB = "edit_job";
    public static final String PERMISSION_MOBILE_REPORT = "mobile_report";
    public static final String PERMISSION_REASONS_FOR_DECLINE = "reasons_for_decline";

    public static final String PERMISSION_MOBILE_CUSTOMER_SEARCH = "mobile_customer_search";

    public static final String PERMISSION_HEALTH_AND_SAFETY = "mobile_health_and_safety_enabled";
    public static final String PERMISSION_MESSAGING = "messaging";

    public static final String PERMISSION_SHIFT_ON_OFF = "shift_on_off_enabled";
    
    public static final String PERMISSION_MOBILE_INVOICE = "mobile_invoice";
    
    public static final String PERMISSION_MOBILE_ASSET_SEARCH = "mobile_asset_sync_disabled";
    

    /**
     * Account-level settings nested under the session's account key; the primitive fields default
     * to 0 or false when their keys are missing.
     */
    public static class Account {
        @Expose
        public long id;

        @Expose
        public String name;

        @Expose
        public double default_tax_rate;
        
        @Expose
        public String currency_symbol;

        @Expose
        public String hazard_declaration;

        @Expose
        public int mobile_limit_duration;

        @Expose
        public boolean is_account_active;

        @Expose
        public String state;
    }
}
