/*
 * Stores the app's settings, session data, location statistics, permission records and other
 * persisted state in Android SharedPreferences, with a typed getter and setter for each key. Most
 * values live in the default preference store. The password and the messaging registration id go
 * in a separate private store named "secure". Every typed setter funnels through a small set of
 * private helpers that remove the key when given null, so each getter's default applies again.
 * Some getters also change data on read: they move a password left in the default store into the
 * secure store, and rewrite ids saved as int as long.
 */
package com.drabelia.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.otaliastudios.cameraview.controls.Flash;
import com.drabelia.android.App;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.R;
import com.drabelia.android.model.AppInstallHistory;
import com.drabelia.android.model.AppUpgradeInfo;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class PrefsHelper {
    // Constants
    public static final String POSITION_TRACKING = "position_tracking";
    /**
     * Read back as an "H:M" text and split on the colon, so "08:30" yields hour 8 and minute 30 in
     * the operating-hour getters.
     */
    public static final String OP_START_TIME = "op_start_time";
    public static final String OP_END_TIME = "op_end_time";
    public static final String PREVENT_SLEEP = "prevent_sleep";
    public static final String OP_MONDAY = "op_monday";
    public static final String OP_TUESDAY = "op_tuesday";
    public static final String OP_WEDNESDAY = "op_wednesday";
    public static final String OP_THURSDAY = "op_thursday";
    public static final String OP_FRIDAY = "op_friday";
    public static final String OP_SATURDAY = "op_saturday";
    public static final String OP_SUNDAY = "op_sunday";
    public static final String SESSION_ID = "session_id";
    public static final String USER_CREDENTIALS = "user_credentials";
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * Saved as decimal text, not as an int, and parsed with Integer.parseInt on each read.
     */
    public static final String POLL_EVERY = "poll_every";
    /**
     * Saved as decimal text and parsed with Long.parseLong; when absent the getter parses "0" and
     * returns 0.
     */
    public static final String POLL_EVERY_TIME = "poll_every_time";
    public static final String ACCURACY = "accuracy";
    public static final String SERVER_URL = "server_url";
    public static final String LAST_LOGIN_NAME = "last_login_name";
    public static final String LAST_LOCATION_UPDATE_TIME = "last_location_update_time";
    public static final String LAST_SYNC_TIME = "last_sync_time";
    public static final String BACKGROUND_SYNC = "background_sync";
    /**
     * The three values below are the choices stored under BACKGROUND_SYNC; getBackgroundDataPolicy
     * returns BACKGROUND_SYNC_ALWAYS when nothing is stored.
     */
    public static final String BACKGROUND_SYNC_NEVER = "never";
    public static final String BACKGROUND_SYNC_OP = "operating_hours";
    public static final String BACKGROUND_SYNC_ALWAYS = "always";
    /**
     * Both coordinates are saved as ints holding degrees times one million, so the latitude
     * 51.5074123 is saved as 51507412.
     */
    public static final String LAST_KNOWN_LAT = "last_known_lat";
    public static final String LAST_KNOWN_LONG = "last_known_long";
    public static final String ACCOUNT_ID = "account_id";
    public static final String USER_ID = "user_id";
    public static final String MOBILE_LIMIT_DURATION = "mobile_limit_duration";
    public static final String TIME_FILTER = "time_filter";
    public static final String USE_SSL = "use_ssl";
    /**
     * Written only to the secure store; a value found under this key in the default store is moved
     * across by getPassword and is removed from getSupportData output.
     */
    public static final String PASSWORD = "password";
    public static final String COPY_IMAGES_TO_GALLERY_ENABLED = "copy_attachments_to_gallery_enabled";
    public static final String TIMESTAMP_IMAGES = "timestamp_images";
    public static final String MAP_SATELLITE_VIEW = "map_satellite_view";
    public static final String MAP_TRAFFIC_VIEW = "map_traffic_view";
    public static final String JOB_NOTIFICATIONS_ENABLED = "job_notifications_enabled";
    public static final String JOB_NOTIFICATIONS_VIBRATE = "job_notifications_vibrate";
    public static final String JOB_NOTIFICATIONS_SOUND = "job_notifications_sound";
    public static final String JOB_NOTIFICATIONS_INSISTENT = "job_notifications_insistent";

    public static final String LOCATION_STATS_LAST_SPEED = "location_stats_last_speed";
    public static final String LOCATION_STATS_LAST_TIME = "location_stats_last_sent_time";
    public static final String LOCATION_STATS_LAST_RECORDED_TIME = "location_stats_last_recorded_time";
    public static final String LOCATION_STATS_LAST_ACCURACY = "location_stats_last_accuracy";
    public static final String LOCATION_STATS_TOTAL_REJECTED = "location_stats_total_rejected";
    public static final String LOCATION_STATS_TOTAL_SENT = "location_stats_total_sent";
    public static final String MESSAGE_WARN_FLAG = "message_warn_flag";
    public static final String AUTO_HIDE_SECTIONS = "auto_hide_sections";
    public static final String RETURN_TO_JOBS = "return_to_jobs";

    public static final String ACCOUNT_STATE = "account_state";
    public static final String ACCOUNT_NAME = "account_name";
    public static final String ACCOUNT_IS_ACTIVE = "is_account_active";
    /**
     * Read back by deviceTimeIsWrong, which treats a magnitude above 600000 as a wrong device
     * clock.
     */
    private static final String SERVER_TIME_OFFSET = "server_time_offset";

    public static final String OP_ALL_DAY = "all_day";
    public static final String ALLOW_SCHEDULED = "allow_scheduled";
    public static final String ALLOW_ARRIVAL = "allow_arrival";
    public static final String ALLOW_DEPARTURE = "allow_departure";
    public static final String SELF_ASSIGN = "self_assign_jobs";
    public static final String CAMERA_FLASH_MODE = "camera_flash_mode";
    private static final String ANALYTICS_OPTOUT = "analytics_optout";
    public static final String FULL_SIZE_ATTACHMENTS = "full_size_attachments";
    public static final String JOB_NOTIFICATIONS_EXTENDED = "job_notifications_extended";
    public static final String CREATE_JOB_SYNC_DISABLED = "create_job_sync_disabled";
    public static final String SYNCHRONIZE_EVERY = "synchronize_every";

    private static final String UPGRADE_MOBILE_VERSION = "upgrade_mobile_version";
    private static final String UPGRADE_OS_VERSION = "upgrade_os_version";
    private static final String UPGRADE_URL = "upgrade_url";
    private static final String HAS_DISMISSED_PRIVACY_NOTIFICATION_VERSION = "has_dismissed_privacy_notification_version";

    public static final String SYNC_VERSION_2 = "syncversion2";
    private static final String LAST_SYNC_VERSION = "last_sync_version";
    /**
     * Holds the install history list as a JSON array written and read with the shared Gson
     * instance.
     */
    private static final String SERIALIZED_INSTALL_HISTORY = "install_history";

    public static final String ACTIVE_LOCATION_PROVIDER = "location_stats_active_provider";
    public static final String USER_NAME = "user_name";
    /**
     * Holds the permission names joined with single spaces; getUserPermissions splits on the same
     * space.
     */
    public static final String USER_PERMISSIONS = "user_permissions";
    public static final String CURRENCY_SYMBOL = "currency_symbol";
    public static final String HAZARD_DECLARATION = "hazard_declaration";
    public static final String DEFAULT_TAX_RATE = "default_tax_rate";

    public static final String MOBILE_JOBS_ASSETS = "mobile_jobs_assets";
    @Deprecated
    public static final String BACKGROUND_SYNC_SYSTEM = "system_setting";

    public static final String DO_SYNC_LOGGING = "do_sync_logging";

    /**
     * The invoice and customer permission keys each hold a single text value, matched with equals
     * against the constants that follow. Both FULL constants are "full" and both NONE constants
     * are "hidden", but they are stored under different keys, so the two permissions stay
     * independent.
     */
    private static final String MOBILE_INVOICE_PERMISSION = "mobile_invoice_permission";
    public static final String MOBILE_INVOICE_PERMISSION_FULL = "full";
    private static final String MOBILE_INVOICE_PERMISSION_FULL_WITHOUT_PRICING = "full_no_pricing";
    public static final String MOBILE_INVOICE_PERMISSION_READ = "read";
    private static final String MOBILE_INVOICE_PERMISSION_READ_WITHOUT_PRICING = "read_no_pricing";
    public static final String MOBILE_INVOICE_PERMISSION_NONE = "hidden";

    private static final String MOBILE_CUSTOMER_PERMISSION = "mobile_customer_permission";
    public static final String MOBILE_CUSTOMER_PERMISSION_FULL = "full";
    public static final String MOBILE_CUSTOMER_PERMISSION_READ = "read";
    public static final String MOBILE_CUSTOMER_PERMISSION_NONE = "hidden";

    /**
     * Kept in the secure store rather than the default one, so getAll in getSupportData does not
     * see it; it is added to the report separately.
     */
    public static final String GCM_REGISTRATION_ID = "gcm_registration_id";
    public final static String FCM_STATUS_UPDATE_TAG = "fcm_status_update_tag";

    /**
     * Returned unchanged by getSynchronizePeriod.
     */
    private static final int DEFAULT_SYNC_PERIOD = 900000;
    public static final String START_ON_BOOT = "start_on_boot";
    private static final String VERSION_CODE = "version_code";
    private static final String LOCATION_RESOLUTION_DECLINED = "location_resolution_declined";
    private static final String LOCATION_RESOLUTION_UNAVAILABLE = "location_resolution_unavailable";
    /**
     * The three permission keys each hold a string set. The add methods merge new names into the
     * stored set, so a name is recorded once however often it is added.
     */
    private static final String REQUESTED_PERMISSIONS = "requested_permissions";
    private static final String GRANTED_PERMISSIONS = "granted_permissions";
    private static final String DENIED_PERMISSIONS = "denied_permissions";
    private static final String SHIFT_STATE = "shift_state";
    private static final String SHIFT_MODIFICATION_TIME = "shift_modification_time";
    /**
     * On a null date, setAutoShiftOnTime stores -1 here instead of removing the key;
     * getAutoShiftOnTime maps -1 back to null.
     */
    private static final String SHIFT_AUTO_ON_TIME = "shift_auto_on";
    private static final String KEY_CALENDAR_DAYS = "calendar_days";
    private static final String LAST_SELECTED_JOB_VIEW = "last_selected_job_view";
    private static final String CALENDAR_HINT_SHOWN_COUNT = "calendar_hint_shown_count";

    /**
     * Set from App.get() in the constructor, never from the constructor argument.
     */
    private Context context;
    /**
     * Default preference store, which holds most keys.
     */
    private SharedPreferences prefs;
    /**
     * Private store named "secure" that holds the password and the registration id; the overloaded
     * setStringPref writes to it.
     */
    private final SharedPreferences securePrefs;

    // The application context is always used; the argument is ignored.
    public PrefsHelper(Context context) {
        this.context = App.get();
        // The default store and the "secure" store are separate files, so a key of the same name
        // can exist in both; getPassword and setPassword depend on this.
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        securePrefs = this.context.getSharedPreferences("secure", Context.MODE_PRIVATE);
    }

    /**
     * Builds a plain-text dump of the default store for support use, one "key: value" line per
     * entry in key order. It masks credentials, adds a shortened registration id and turns three
     * epoch-millisecond timestamps into ISO 8601 text.
     */
    public String getSupportData() {
        // The map from getAll must not be modified, so it is copied into a TreeMap; the copy can
        // be edited freely and also sorts the keys alphabetically.
        TreeMap<String, Object> map = new TreeMap<>(prefs.getAll());
        // Only the default-store copy of the password is dropped; the secure store is never put
        // into this map.
        map.remove(PASSWORD);

        // The token is kept to its first five characters followed by "...", so "abcdef123" prints
        // as "abcde...".
        String accessToken = (String) map.get(ACCESS_TOKEN);
        if (accessToken != null) {
            map.put(ACCESS_TOKEN, accessToken.substring(0, 5) + "...");
        }

        // The registration id comes from the secure store, which getAll above does not cover. It
        // is cut to ten characters plus "...", and the key is written as an empty string when no
        // id is stored, so the gcm_token line always appears.
        String registrationId = getFCMRegistrationId();
        if (!StringUtils.isEmpty(registrationId)) {
            map.put("gcm_token", registrationId.substring(0, 10) + "...");
        } else {
            map.put("gcm_token", "");
        }

        Long l;
        Date d;
        // Each of the three timestamps is swapped in place for its ISO 8601 form only when the key
        // exists; absent keys stay absent from the output.
        if ((l = (Long) map.get(LAST_SYNC_TIME)) != null) {
            d = new Date(l);
            map.put(LAST_SYNC_TIME, ISO8601Serializer.iso8601Date(d));
        }
        if ((l = (Long) map.get(LOCATION_STATS_LAST_RECORDED_TIME)) != null) {
            d = new Date(l);
            map.put(LOCATION_STATS_LAST_RECORDED_TIME, ISO8601Serializer.iso8601Date(d));
        }
        if ((l = (Long) map.get(LOCATION_STATS_LAST_TIME)) != null) {
            d = new Date(l);
            map.put(LOCATION_STATS_LAST_TIME, ISO8601Serializer.iso8601Date(d));
        }

        // Values are printed with their default toString, so sets print in bracket form and
        // booleans as true or false.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    /**
     * Like the other private setters, a null value removes the key so the matching getter falls
     * back to its default. commit writes synchronously before returning.
     */
    private void setStringSetPref(String key, Set<String> value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putStringSet(key, value);
        }
        editor.commit();
    }

    /**
     * Writes to the default store; the three-argument form below is used when a value must go to
     * the secure store instead.
     */
    private void setStringPref(String key, String value) {
        setStringPref(key, value, prefs);
    }

    /**
     * The store is passed in so that setPassword, getPassword and setFCMRegistrationId can target
     * the secure store with the same remove-on-null behaviour.
     */
    private void setStringPref(String key, String value, SharedPreferences prefs) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.commit();
    }

    private void setLongPref(String key, Long value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putLong(key, value);
        }
        editor.commit();
    }

    private void setIntPref(String key, Integer value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putInt(key, value);
        }
        editor.commit();
    }

    private void setFloatPref(String key, Float value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putFloat(key, value);
        }
        editor.commit();
    }

    private void setBooleanPref(String key, Boolean value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putBoolean(key, value);
        }
        editor.commit();
    }

    /**
     * Returns true only for the tracking on/off key, the operating start and end times and the
     * seven operating-day keys. A null key matches none of them and returns false.
     */
    public static boolean isPositionTrackingServicePreference(String key) {
        return POSITION_TRACKING.equals(key)
                || OP_START_TIME.equals(key)
                || OP_END_TIME.equals(key)
                || OP_MONDAY.equals(key)
                || OP_TUESDAY.equals(key)
                || OP_WEDNESDAY.equals(key)
                || OP_THURSDAY.equals(key)
                || OP_FRIDAY.equals(key)
                || OP_SATURDAY.equals(key)
                || OP_SUNDAY.equals(key);
    }

    public String getSessionId() {
        return prefs.getString(SESSION_ID, null);
    }

    public void setSessionId(String value) {
        setStringPref(SESSION_ID, value);
    }

    public String getUserCredentialCookie() {
        return prefs.getString(USER_CREDENTIALS, null);
    }

    public void setUserCredentialCookie(String value) {
        setStringPref(USER_CREDENTIALS, value);
    }

    /**
     * Returns the stored server value, or a fixed fallback text when the key is missing or holds
     * an empty string.
     */
    public String getServerName() {
        String value = prefs.getString(SERVER_URL, null);
        if (value == null || value.equalsIgnoreCase("")) {
            return "aa";
        } else {
            return value;
        }
    }

    public void setServerName(String value) {
        setStringPref(SERVER_URL, value);
    }

    public String getAccessToken() {
        return prefs.getString(ACCESS_TOKEN, null);
    }

    public void setAccessToken(String value) {
        setStringPref(ACCESS_TOKEN, value);
    }

    public boolean getMessageWarnFlag() {
        return prefs.getBoolean(MESSAGE_WARN_FLAG, false);
    }

    public void setMessageWarnFlag(Boolean value) {
        setBooleanPref(MESSAGE_WARN_FLAG, value);
    }

    public boolean getPreventSleepEnabled() {
        return prefs.getBoolean(PREVENT_SLEEP, true);
    }

    public boolean getPositionTrackingEnabled() {
        return prefs.getBoolean(POSITION_TRACKING, true);
    }

    /**
     * The stored value is the decimal text written by setPollEveryDistance and is parsed on every
     * call.
     */
    public int getPollEveryDistance() {
        return Integer.parseInt(prefs.getString(POLL_EVERY, null));
    }

    /**
     * A null value removes the key; otherwise the number is stored as decimal text, for example 50
     * becomes "50".
     */
    public void setPollEveryDistance(Integer value) {
        if (value == null) {
            setStringPref(POLL_EVERY, null);
        } else {
            setStringPref(POLL_EVERY, Integer.toString(value));
        }
    }

    public String getAccuracy() {
        return prefs.getString(ACCURACY, null);
    }

    /**
     * Takes the text before the colon, so "07:45" returns 7; the three methods below parse the
     * same "H:M" form.
     */
    public int getOperatingStartHour() {
        return Integer.parseInt(prefs.getString(OP_START_TIME, null).split(":")[0]);
    }

    public int getOperatingStartMinute() {
        return Integer.parseInt(prefs.getString(OP_START_TIME, null).split(":")[1]);
    }

    public int getOperatingEndHour() {
        return Integer.parseInt(prefs.getString(OP_END_TIME, null).split(":")[0]);
    }

    public int getOperatingEndMinute() {
        return Integer.parseInt(prefs.getString(OP_END_TIME, null).split(":")[1]);
    }

    /**
     * Index 0 is Monday through index 6 for Sunday; a day never stored reads as false.
     */
    public boolean[] getOperatingDays() {
        return new boolean[]{
                prefs.getBoolean(OP_MONDAY, false),
                prefs.getBoolean(OP_TUESDAY, false),
                prefs.getBoolean(OP_WEDNESDAY, false),
                prefs.getBoolean(OP_THURSDAY, false),
                prefs.getBoolean(OP_FRIDAY, false),
                prefs.getBoolean(OP_SATURDAY, false),
                prefs.getBoolean(OP_SUNDAY, false)};
    }

    /**
     * Each day is committed separately through setBooleanPref, so seven writes happen in
     * Monday-to-Sunday order.
     */
    public void setOperatingDays(boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, boolean sunday) {
        setBooleanPref(OP_MONDAY, monday);
        setBooleanPref(OP_TUESDAY, tuesday);
        setBooleanPref(OP_WEDNESDAY, wednesday);
        setBooleanPref(OP_THURSDAY, thursday);
        setBooleanPref(OP_FRIDAY, friday);
        setBooleanPref(OP_SATURDAY, saturday);
        setBooleanPref(OP_SUNDAY, sunday);
    }

    /**
     * Removes the token from the default store; same effect as setAccessToken(null).
     */
    public void unsetAccessToken() {
        setStringPref(ACCESS_TOKEN, null);
    }

    public boolean getOperatingAllDay() {
        return prefs.getBoolean(OP_ALL_DAY, false);
    }

    public boolean getAllowScheduled() {
        return prefs.getBoolean(ALLOW_SCHEDULED, false);
    }

    public boolean getAllowArrived() {
        return prefs.getBoolean(ALLOW_ARRIVAL, false);
    }

    public boolean getAllowDeparture() {
        return prefs.getBoolean(ALLOW_DEPARTURE, false);
    }

    public String getLastLoginEmail() {
        return prefs.getString(LAST_LOGIN_NAME, null);
    }

    public String getAccountState() {
        return prefs.getString(ACCOUNT_STATE, null);
    }

    public void setAccountState(String value) {
        this.setStringPref(ACCOUNT_STATE, value);
    }

    public void setLastLoginEmail(String value) {
        setStringPref(LAST_LOGIN_NAME, value);
    }

    /**
     * Returns -1 when no update time has been stored.
     */
    public long getLastLocationUpdateTime() {
        return prefs.getLong(LAST_LOCATION_UPDATE_TIME, -1);
    }

    public void setLastLocationUpdateTime(Long value) {
        setLongPref(LAST_LOCATION_UPDATE_TIME, value);
    }

    /**
     * Returns -1 when no sync time has been stored.
     */
    public long getLastSyncTime() {
        return prefs.getLong(LAST_SYNC_TIME, -1L);
    }

    public void setLastSyncTime(Long value) {
        setLongPref(LAST_SYNC_TIME, value);
    }

    /**
     * Falls back to BACKGROUND_SYNC_ALWAYS when nothing has been stored.
     */
    public String getBackgroundDataPolicy() {
        return prefs.getString(BACKGROUND_SYNC, BACKGROUND_SYNC_ALWAYS);
    }

    public void setBackgroundDataPolicy(String value) {
        setStringPref(BACKGROUND_SYNC, value);
    }

    public boolean isAnalyticsOptOut() {
        return prefs.getBoolean(ANALYTICS_OPTOUT, false);
    }

    public void setAnalyticsOptOut(Boolean value) {
        setBooleanPref(ANALYTICS_OPTOUT, value);
    }

    /**
     * -999999999 is the sentinel for "not stored"; if either coordinate is missing the method
     * returns null rather than a half-filled position.
     */
    public LatLng getLastKnownLocation() {
        int lat = prefs.getInt(LAST_KNOWN_LAT, -999999999);
        int lng = prefs.getInt(LAST_KNOWN_LONG, -999999999);
        if (lat == -999999999 || lng == -999999999) {
            return null;
        } else {
            // Divides by one million as float, so the stored 51507412 becomes about 51.507412 with
            // float precision.
            return new LatLng(lat / 1e6f, lng / 1e6f);
        }
    }

    /**
     * The location must not be null. The cast to int truncates toward zero past the sixth decimal,
     * for example -0.1278449 becomes -127844.
     */
    public void setLastKnownLocation(LatLng location) {
        setIntPref(LAST_KNOWN_LAT, (int) (location.latitude * 1e6));
        setIntPref(LAST_KNOWN_LONG, (int) (location.longitude * 1e6));
    }

    public void setAccountName(String value) {
        setStringPref(ACCOUNT_NAME, value);
    }

    public String getAccountName() {
        return prefs.getString(ACCOUNT_NAME, null);
    }

    public void setIsAccountActive(Boolean value) {
        setBooleanPref(ACCOUNT_IS_ACTIVE, value);
    }

    public Boolean getIsAccountActive() {
        return prefs.getBoolean(ACCOUNT_IS_ACTIVE, true);
    }

    /**
     * Reads the id as long and returns -1 when absent. If the key holds an int, getLong throws
     * ClassCastException; the value is then read as int, saved back as long and read again, so
     * later calls take the first path.
     */
    public Long getUserId() {
        Long value = 0L;
        try {
            value = prefs.getLong(USER_ID, -1L);
        } catch (ClassCastException e) {
            VWLog.i("PrefsHelper", "Migrated USER_ID from int to long");
            setLongPref(USER_ID, (long)prefs.getInt(USER_ID, -1));
            value = prefs.getLong(USER_ID, -1L);
        }
        return value;
    }

    public void setUserId(Long value) {
        setLongPref(USER_ID, value);
    }

    /**
     * Same int-to-long rewrite as getUserId, without the log line; returns -1 when the key is
     * absent.
     */
    public Long getAccountId() {
        Long value = 0L;
        try {
            value = prefs.getLong(ACCOUNT_ID, -1L);
        } catch (ClassCastException e) {
            setLongPref(ACCOUNT_ID, (long)prefs.getInt(ACCOUNT_ID, -1));
            value = prefs.getLong(ACCOUNT_ID, -1L);
        }
        return value;
    }

    public void setAccountId(Long value) {
        setLongPref(ACCOUNT_ID, value);
    }

    /**
     * Returns 0 when no duration has been stored.
     */
    public int getMobileLimitDuration() {
        return prefs.getInt(MOBILE_LIMIT_DURATION, 0);
    }

    public void setMobileLimitDuration(int value) {
        setIntPref(MOBILE_LIMIT_DURATION, value);
    }

    public int getTimeFilter() {
        return prefs.getInt(TIME_FILTER, 0);
    }

    public void setTimeFilter(int value) {
        setIntPref(TIME_FILTER, value);
    }

    public boolean getUseSSL() {
        return prefs.getBoolean(USE_SSL, false);
    }

    public void setUseSSL(Boolean value) {
        setBooleanPref(USE_SSL, value);
    }

    /**
     * Writes the password to the secure store and then removes any copy from the default store, so
     * the value ends up in the secure store only.
     */
    public void setPassword(String value) {
        setStringPref(PASSWORD, value, securePrefs);
        setStringPref(PASSWORD, null);
    }

    /**
     * Reads the secure store first. If the password is found only in the default store, it is
     * copied into the secure store and removed from the default one before being returned, so the
     * next call finds it in the secure store.
     */
    public String getPassword() {
        String value = securePrefs.getString(PASSWORD, null);
        if (value == null) {
            value = prefs.getString(PASSWORD, null);
            if (value != null) {
                setStringPref(PASSWORD, value, securePrefs);
                setStringPref(PASSWORD, null);
            }
        }
        return value;
    }

    /**
     * Returns 0 when unset, because the default "0" is parsed like a stored value.
     */
    public long getPollEveryTime() {
        return Long.parseLong(prefs.getString(POLL_EVERY_TIME, "0"));
    }

    public void setPollEveryTime(Long value) {
        if (value == null) {
            setStringPref(POLL_EVERY_TIME, null);
        } else {
            setStringPref(POLL_EVERY_TIME, Long.toString(value));
        }
    }

    /**
     * Both the sent and recorded times return -1 when unset, boxed into a Long.
     */
    public Long getLastLocationSentTime() {
        return prefs.getLong(LOCATION_STATS_LAST_TIME, -1);
    }

    public void setLastLocationSentTime(Long value) {
        setLongPref(LOCATION_STATS_LAST_TIME, value);
    }

    public Long getLastLocationRecordedTime() {
        return prefs.getLong(LOCATION_STATS_LAST_RECORDED_TIME, -1);
    }

    public void setLastLocationRecordedTime(Long value) {
        setLongPref(LOCATION_STATS_LAST_RECORDED_TIME, value);
    }

    /**
     * Returns the text "(none)" when no accuracy has been stored.
     */
    public String getLastLocationAccuracy() {
        return prefs.getString(LOCATION_STATS_LAST_ACCURACY, "(none)");
    }

    public void setLastLocationAccuracy(String value) {
        setStringPref(LOCATION_STATS_LAST_ACCURACY, value);
    }

    /**
     * Rejected and sent counts default to 0 when unset.
     */
    public Long getLocationsRejected() {
        return prefs.getLong(LOCATION_STATS_TOTAL_REJECTED, 0);
    }

    public void setLocationsRejected(Long value) {
        setLongPref(LOCATION_STATS_TOTAL_REJECTED, value);
    }

    public Long getLocationsSent() {
        return prefs.getLong(LOCATION_STATS_TOTAL_SENT, 0);
    }

    public void setLocationsSent(Long value) {
        setLongPref(LOCATION_STATS_TOTAL_SENT, value);
    }

    /**
     * Removes the five statistics keys, so their getters return -1, 0 or "(none)" again. The last
     * speed and the active provider are not touched.
     */
    public void resetLocationStats() {
        setLocationsSent(null);
        setLocationsRejected(null);
        setLastLocationAccuracy(null);
        setLastLocationRecordedTime(null);
        setLastLocationSentTime(null);
    }

    public void setLastLocationSpeed(Float value) {
        setFloatPref(LOCATION_STATS_LAST_SPEED, value);
    }

    /**
     * The stored speed is in metres per second; 3.6 converts it to km/h and rounds, so 10 m/s
     * returns 36.
     */
    public int getLastLocationSpeedKPH() {
        return Math.round(prefs.getFloat(LOCATION_STATS_LAST_SPEED, 0) * 3.6f);
    }

    /**
     * 2.2369363 converts metres per second to miles per hour, so 10 m/s returns 22 after rounding.
     */
    public int getLastLocationSpeedMPH() {
        return Math.round(prefs.getFloat(LOCATION_STATS_LAST_SPEED, 0) * 2.2369363f);
    }

    /**
     * The flash mode is stored as an int code and converted to and from the camera library's Flash
     * through VWFlash; code 2 is used when nothing is stored.
     */
    public Flash getCameraFlashMode() {
        return VWFlash.fromValue(prefs.getInt(CAMERA_FLASH_MODE, 2)).toFlash();
    }

    public void setCameraFlashMode(Flash value) {
        setIntPref(CAMERA_FLASH_MODE, VWFlash.fromFlash(value).value());
    }

    public boolean autoHideSections() {
        return prefs.getBoolean(AUTO_HIDE_SECTIONS, true);
    }

    public void setAutoHideSections(Boolean value) {
        setBooleanPref(AUTO_HIDE_SECTIONS, value);
    }

    public boolean returnToJobs() {
        return prefs.getBoolean(RETURN_TO_JOBS, false);
    }

    public void setReturnToJobs(Boolean value) {
        setBooleanPref(RETURN_TO_JOBS, value);
    }

    public boolean timestampImages() {
        return prefs.getBoolean(TIMESTAMP_IMAGES, false);
    }

    public boolean selfAssignNewJobs() {
        return prefs.getBoolean(SELF_ASSIGN, false);
    }

    public void setTimestampImages(Boolean value) {
        setBooleanPref(TIMESTAMP_IMAGES, value);
    }

    public boolean isFullSizeAttachmentsEnabled() {
        return prefs.getBoolean(FULL_SIZE_ATTACHMENTS, true);
    }

    public boolean isCopyImagesToGalleryEnabled() {
        return prefs.getBoolean(COPY_IMAGES_TO_GALLERY_ENABLED, true);
    }

    public void setCopyImagesToGalleryEnabled(Boolean value) {
        setBooleanPref(COPY_IMAGES_TO_GALLERY_ENABLED, value);
    }

    public boolean isJobNotificationsEnabled() {
        return prefs.getBoolean(JOB_NOTIFICATIONS_ENABLED, true);
    }

    public void setJobNotificationsEnabled(Boolean value) {
        setBooleanPref(JOB_NOTIFICATIONS_ENABLED, value);
    }

    public boolean isJobNotificationsVibrateEnabled() {
        return prefs.getBoolean(JOB_NOTIFICATIONS_VIBRATE, true);
    }

    public void setJobNotificationsVibrate(Boolean value) {
        setBooleanPref(JOB_NOTIFICATIONS_VIBRATE, value);
    }

    public boolean isJobNotificationsSoundEnabled() {
        return prefs.getBoolean(JOB_NOTIFICATIONS_SOUND, true);
    }

    public void setJobNotificationsSound(Boolean value) {
        setBooleanPref(JOB_NOTIFICATIONS_SOUND, value);
    }

    public boolean isJobNotificationsInsistentEnabled() {
        return prefs.getBoolean(JOB_NOTIFICATIONS_INSISTENT, false);
    }

    public void setJobNotificationsInsistent(Boolean value) {
        setBooleanPref(JOB_NOTIFICATIONS_INSISTENT, value);
    }

    public void setActiveLocationProvider(String value) {
        setStringPref(ACTIVE_LOCATION_PROVIDER, value);
    }

    public String getActiveLocationProvider() {
        return prefs.getString(ACTIVE_LOCATION_PROVIDER, "(none)");
    }

    // Stored as a space delimited string.
    public void setUserPermissions(List<String> permissionsList) {
        if (permissionsList == null) {
            setStringPref(USER_PERMISSIONS, null);
        } else {
            setStringPref(USER_PERMISSIONS, Util.joinStringList(permissionsList, " "));
        }
    }

    /**
     * When nothing is stored, "".split(" ") yields one empty element, so the returned set holds a
     * single empty string rather than being empty.
     */
    public HashSet<String> getUserPermissions() {
        String permissions = prefs.getString(USER_PERMISSIONS, "");
        String[] permissionsList = permissions.split(" ");
        HashSet<String> permSet = new HashSet<String>();
        permSet.addAll(Arrays.asList(permissionsList));
        return permSet;
    }

    public void setMapSatelliteView(Boolean value) {
        setBooleanPref(MAP_SATELLITE_VIEW, value);
    }

    public boolean isSatelliteView() {
        return prefs.getBoolean(MAP_SATELLITE_VIEW, false);
    }

    public void setMapTrafficView(Boolean value) {
        setBooleanPref(MAP_TRAFFIC_VIEW, value);
    }

    public boolean isTrafficView() {
        return prefs.getBoolean(MAP_TRAFFIC_VIEW, false);
    }

    /**
     * Stores whether the last messaging status update was sent; reads as false when unset.
     */
    public void setFCMSendSuccess(boolean wasSent) {
        setBooleanPref(FCM_STATUS_UPDATE_TAG, wasSent);
    }

    public boolean getFCMSendSuccess() {
        return prefs.getBoolean(FCM_STATUS_UPDATE_TAG, false);
    }

    public void setUserFullName(String value) {
        setStringPref(USER_NAME, value);
    }

    public String getUserFullName() {
        return prefs.getString(USER_NAME, null);
    }

    @SuppressWarnings("unused")
    public boolean isExtendedNotifications() {
        return prefs.getBoolean(JOB_NOTIFICATIONS_EXTENDED, false);
    }

    public void setCreateJobSyncDisabled(boolean value) {
        setBooleanPref(CREATE_JOB_SYNC_DISABLED, value);
    }

    public boolean isCreateJobSyncDisabled() {
        return prefs.getBoolean(CREATE_JOB_SYNC_DISABLED, false);
    }

    public void setSyncLoggingEnabled(boolean value) {
        setBooleanPref(DO_SYNC_LOGGING, value);
    }

    public boolean isSyncLoggingEnabled() {
        return prefs.getBoolean(DO_SYNC_LOGGING, false);
    }

    public void setCurrencySymbol(String value) {
        setStringPref(CURRENCY_SYMBOL, value);
    }

    public String getCurrencySymbol() {
        return prefs.getString(CURRENCY_SYMBOL, "$");
    }

    /**
     * The rate is narrowed from double to float for storage, so digits beyond float precision are
     * lost; null removes the key.
     */
    public void setDefaultTaxRate(Double taxRate) {
        if (taxRate == null) {
            setFloatPref(DEFAULT_TAX_RATE, null);
        } else {
            setFloatPref(DEFAULT_TAX_RATE, taxRate.floatValue());
        }
    }

    public void setDefaultHazardDeclaration(String hazardDeclaration) {
        setStringPref(HAZARD_DECLARATION, hazardDeclaration);
    }

    /**
     * Returns a fixed hazard text when none has been stored.
     */
    public String getDefaultHazardDeclaration() {
        return prefs.getString(HAZARD_DECLARATION, "Please review all hazards.");
    }

    public void setFCMRegistrationId(String registrationId) {
        setStringPref(GCM_REGISTRATION_ID, registrationId, securePrefs);
    }

    /**
     * Returns an empty string, not null, when no id is stored; getSupportData checks for this with
     * StringUtils.isEmpty.
     */
    public String getFCMRegistrationId() {
        return securePrefs.getString(GCM_REGISTRATION_ID, "");
    }

    /**
     * A null argument clears all three upgrade keys; otherwise the version, OS version and URL are
     * each committed separately.
     */
    public void setUpgradeVersionInfo(AppUpgradeInfo upgradeInfo) {
        if (upgradeInfo == null) {
            setUpgradeMobileVersion(null);
            setUpgradeOsVersion(null);
            setUpgradeUrl(null);
        } else {
            setUpgradeMobileVersion(upgradeInfo.app_version);
            setUpgradeOsVersion(upgradeInfo.os_version);
            setUpgradeUrl(upgradeInfo.upgrade_url);
        }
    }

    /**
     * Builds the info from three keys, each with a not-stored sentinel of -1 or null. It returns
     * null unless all three are present, so a partly stored upgrade is reported as none.
     */
    public AppUpgradeInfo getUpgradeVersionInfo() {
        AppUpgradeInfo result = new AppUpgradeInfo();
        result.app_version = prefs.getInt(UPGRADE_MOBILE_VERSION, -1);
        result.os_version = prefs.getInt(UPGRADE_OS_VERSION, -1);
        result.upgrade_url = prefs.getString(UPGRADE_URL, null);
        return (result.app_version == -1 || result.os_version == -1 || result.upgrade_url == null) ? null : result;
    }

    private void setUpgradeMobileVersion(Integer value) {
        setIntPref(UPGRADE_MOBILE_VERSION, value);
    }

    private void setUpgradeOsVersion(Integer value) {
        setIntPref(UPGRADE_OS_VERSION, value);
    }

    private void setUpgradeUrl(String value) {
        setStringPref(UPGRADE_URL, value);
    }

    /**
     * Returns 0 when no dismissal has been recorded.
     */
    public int dismissedPrivacyNotificationVersion() {
        return prefs.getInt(HAS_DISMISSED_PRIVACY_NOTIFICATION_VERSION, 0);
    }

    public void setDismissedPrivacyNotificationVersion(Integer value) {
        setIntPref(HAS_DISMISSED_PRIVACY_NOTIFICATION_VERSION, value);
    }

    /**
     * Returns the DEFAULT_SYNC_PERIOD constant; no stored value is read.
     */
    public int getSynchronizePeriod() {
        return DEFAULT_SYNC_PERIOD;
    }

    public void setLastSyncVersion(int value) {
        setIntPref(LAST_SYNC_VERSION, value);
    }

    public int getLastSyncVersion() {
        return prefs.getInt(LAST_SYNC_VERSION, -1);
    }

    /**
     * Returns false on every call; no stored value is read.
     */
    public boolean isSyncVersion2() {
        return false;
    }

    /**
     * When unset, the default "[]" parses to an empty list. The element type comes from the type
     * token AppInstallHistory.appInstallList.
     */
    public List<AppInstallHistory> getInstallHistory() {
        String json = prefs.getString(SERIALIZED_INSTALL_HISTORY, "[]");
        return GsonInstance.getInstance().fromJson(json, AppInstallHistory.appInstallList);
    }

    public void setInstallHistory(List<AppInstallHistory> list) {
        String json = GsonInstance.getInstance().toJson(list);
        setStringPref(SERIALIZED_INSTALL_HISTORY, json);
    }

    public boolean isStartOnBootEnabled() {
        return prefs.getBoolean(START_ON_BOOT, true);
    }

    /**
     * Returns 0 when no version code has been stored.
     */
    public int getLastVersionCode() {
        return prefs.getInt(VERSION_CODE, 0);
    }

    public void setLastVersionCode(Integer versionCode) {
        setIntPref(VERSION_CODE, versionCode);
    }

    /**
     * Stored as epoch milliseconds; a null date removes the key.
     */
    public void setLocationResolutionDeclinedTime(Date time) {
        setLongPref(LOCATION_RESOLUTION_DECLINED, time == null ? null : time.getTime());
    }

    /**
     * -1 means "not stored" and is returned as null.
     */
    public Date getLocationResolutionDeclinedTime() {
        Long value = prefs.getLong(LOCATION_RESOLUTION_DECLINED, -1);
        return value == -1 ? null : new Date(value);
    }

    public void setLocationImprovementUnavailable(Boolean value) {
        setBooleanPref(LOCATION_RESOLUTION_UNAVAILABLE, value);
    }

    public boolean getLocationResolutionUnavailable() {
        return prefs.getBoolean(LOCATION_RESOLUTION_UNAVAILABLE, false);
    }

    public void setLastServerTimeOffset(Long value) {
        setLongPref(SERVER_TIME_OFFSET, value);
    }

    /**
     * Returns 0 when no offset has been stored, so deviceTimeIsWrong reports false until an offset
     * is saved.
     */
    public long getLastServerTimeOffset() {
        return prefs.getLong(SERVER_TIME_OFFSET, 0);
    }

    // Offsets beyond ten minutes are treated as a wrong device clock.
    public boolean deviceTimeIsWrong() {
        // For example, an offset of 700000 is above 600000 and returns true, and -300000 has
        // magnitude 300000 and returns false.
        return Math.abs(getLastServerTimeOffset()) > 600000L;
    }

    /**
     * Reads a copy of the stored set, adds each name and writes the whole set back. Names already
     * present are kept once. apply saves in the background, unlike the commit used by the private
     * setters.
     */
    public void addRequestedPermissions(String... permissions) {
        Set<String> cur = getRequestedPermissions();
        for (String permission : permissions) {
            cur.add(permission);
        }
        prefs.edit().putStringSet(REQUESTED_PERMISSIONS, cur).apply();
    }

    /**
     * Same merge as addRequestedPermissions, applied to the granted set.
     */
    public void addGrantedPermissions(String... permissions) {
        Set<String> cur = getGrantedPermissions();
        for (String permission : permissions) {
            cur.add(permission);
        }
        prefs.edit().putStringSet(GRANTED_PERMISSIONS, cur).apply();
    }

    /**
     * Same merge as addRequestedPermissions, applied to the denied set.
     */
    public void addDeniedPermissions(String... permissions) {
        Set<String> cur = getDeniedPermissions();
        for (String permission : permissions) {
            cur.add(permission);
        }
        prefs.edit().putStringSet(DENIED_PERMISSIONS, cur).apply();
    }

    /**
     * Returns a new HashSet copy, because the set from getStringSet must not be modified; callers
     * and the add methods may change the result freely. An unset key gives an empty set.
     */
    public Set<String> getRequestedPermissions() {
        Set<String> stringSet = prefs.getStringSet(REQUESTED_PERMISSIONS, new HashSet<String>());
        return new HashSet<>(stringSet);
    }

    public Set<String> getGrantedPermissions() {
        Set<String> stringSet = prefs.getStringSet(GRANTED_PERMISSIONS, new HashSet<String>());
        return new HashSet<>(stringSet);
    }

    public Set<String> getDeniedPermissions() {
        Set<String> stringSet = prefs.getStringSet(DENIED_PERMISSIONS, new HashSet<String>());
        return new HashSet<>(stringSet);
    }

    /**
     * Reads as on shift (true) when no state has been stored.
     */
    public boolean isOnShift() {
        return prefs.getBoolean(SHIFT_STATE, true);
    }

    /**
     * Lets the caller choose the value used when no shift state has been stored.
     */
    public boolean isOnShiftWithDefault(boolean defaultValue) {
        return prefs.getBoolean(SHIFT_STATE, defaultValue);
    }

    public void setOnShift(Boolean value) {
        setBooleanPref(SHIFT_STATE, value);
    }

    public void setShiftModificationTime(Date time) {
        setLongPref(SHIFT_MODIFICATION_TIME, time == null ? null : time.getTime());
    }

    /**
     * Any negative stored value, including the -1 default, is returned as null.
     */
    public Date getShiftModificationTime() {
        long value = prefs.getLong(SHIFT_MODIFICATION_TIME, -1);
        return value < 0 ? null : new Date(value);
    }

    /**
     * A null date stores -1 instead of removing the key; either way getAutoShiftOnTime returns
     * null.
     */
    public void setAutoShiftOnTime(Date date) {
        if (date == null) {
            setLongPref(SHIFT_AUTO_ON_TIME, -1L);
        } else {
            setLongPref(SHIFT_AUTO_ON_TIME, date.getTime());
        }
    }

    public Date getAutoShiftOnTime() {
        long time = prefs.getLong(SHIFT_AUTO_ON_TIME, -1L);
        return time == -1 ? null : new Date(time);
    }

    /**
     * When unset, the default comes from the integer resource calendar_default_columns, which can
     * differ by device configuration.
     */
    public int getCalendarVisibleDays() {
        return prefs.getInt(KEY_CALENDAR_DAYS, App.get().getResources().getInteger(R.integer.calendar_default_columns));
    }

    public void setCalendarVisibleDays(Integer calendarDays) {
        setIntPref(KEY_CALENDAR_DAYS, calendarDays);
    }

    public int getLastSelectedJobView() {
        return prefs.getInt(LAST_SELECTED_JOB_VIEW, 0);
    }

    public void setLastSelectedJobView(Integer lastSelectedJobView) {
        setIntPref(LAST_SELECTED_JOB_VIEW, lastSelectedJobView);
    }

    public int getCalendarMenuHintShownCount() {
        return prefs.getInt(CALENDAR_HINT_SHOWN_COUNT, 0);
    }

    public void setCalendarHintShownCount(Integer calendarHintShownCount) {
        setIntPref(CALENDAR_HINT_SHOWN_COUNT, calendarHintShownCount);
    }

    /**
     * Reads the current count and writes count plus one; starting from an unset key (0), the first
     * call stores 1.
     */
    public void incrementCalendarHintShownCount() {
        setIntPref(CALENDAR_HINT_SHOWN_COUNT, getCalendarMenuHintShownCount() + 1);
    }

    public void setInvoicePermission(String invoicePermission) {
        setStringPref(MOBILE_INVOICE_PERMISSION, invoicePermission);
    }

    /**
     * Each invoice check compares the stored text exactly. An unset key reads as "", so all five
     * single-value checks return false.
     */
    public boolean hasFullInvoicePermission() {
        return prefs.getString(MOBILE_INVOICE_PERMISSION, "").equals(MOBILE_INVOICE_PERMISSION_FULL);
    }

    public boolean hasFullWithoutPricingInvoicePermission() {
        return prefs.getString(MOBILE_INVOICE_PERMISSION, "").equals(MOBILE_INVOICE_PERMISSION_FULL_WITHOUT_PRICING);
    }

    public boolean hasReadInvoicePermission() {
        return prefs.getString(MOBILE_INVOICE_PERMISSION, "").equals(MOBILE_INVOICE_PERMISSION_READ);
    }

    public boolean hasReadWithoutPricingInvoicePermission() {
        return prefs.getString(MOBILE_INVOICE_PERMISSION, "").equals(MOBILE_INVOICE_PERMISSION_READ_WITHOUT_PRICING);
    }

    public boolean hasNoneInvoicePermission() {
        return prefs.getString(MOBILE_INVOICE_PERMISSION, "").equals(MOBILE_INVOICE_PERMISSION_NONE);
    }

    /**
     * True when the stored value is either of the two without-pricing values.
     */
    public boolean hasInvoiceWithoutPricingPermission() {
        return this.hasFullWithoutPricingInvoicePermission() || this.hasReadWithoutPricingInvoicePermission();
    }

    /**
     * Returns true for any value that is not one of the three read or hidden values. This includes
     * "full", "full_no_pricing" and also an unset key, since "" matches none of the three.
     */
    public boolean hasFullInvoiceWithOrWithoutPricingPermission() {
        return !this.hasReadInvoicePermission() && !this.hasReadWithoutPricingInvoicePermission() && !this.hasNoneInvoicePermission();
    }

    public void setCustomerPermission(String customerPermission) {
        setStringPref(MOBILE_CUSTOMER_PERMISSION, customerPermission);
    }

    /**
     * The customer checks compare the stored text exactly; an unset key reads as "" and all three
     * return false.
     */
    public boolean hasFullCustomerPermission() {
        return prefs.getString(MOBILE_CUSTOMER_PERMISSION, "").equals(MOBILE_CUSTOMER_PERMISSION_FULL);
    }

    public boolean hasReadCustomerPermission() {
        return prefs.getString(MOBILE_CUSTOMER_PERMISSION, "").equals(MOBILE_CUSTOMER_PERMISSION_READ);
    }

    public boolean hasNoneCustomerPermission() {
        return prefs.getString(MOBILE_CUSTOMER_PERMISSION, "").equals(MOBILE_CUSTOMER_PERMISSION_NONE);
    }

    /**
     * Checks the space-delimited user permission list, not the invoice or customer keys.
     */
    public boolean hasMobileJobAssetPermission() {
        return getUserPermissions().contains(MOBILE_JOBS_ASSETS);
    }
}
