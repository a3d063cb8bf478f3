/*
 * Hosts the settings screens as a header list loaded from XML, with one PreferenceFragment per
 * section. onCreate seeds defaults from each section's XML, and isValidFragment limits which
 * fragment class names the header list may open. Every section fragment extends
 * ListeningPrefsFragment. While a section is resumed, any change to shared preferences refreshes
 * the summaries on its screen through setSummary, runs side effects for sync logging and the
 * server endpoint, and copies a few settings into VWLog custom keys.
 */
package com.drabelia.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.widget.Toast;

import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.network.HttpUtil;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.SyncLogger;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.List;

public class PreferencesActivity extends AppCompatPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activate up action
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up edge-to-edge display
        EdgeToEdgeHelper.setupEdgeToEdge(this);

        // Tint area behind the status bar
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.app_bar_layout), this);

        // Load defaults
        PreferenceManager.setDefaultValues(this, R.xml.interface_preferences, false);
        // Passing false lets the framework skip re-reading these files once defaults have been
        // applied, and values already stored are left as they are.
        PreferenceManager.setDefaultValues(this, R.xml.operating_hours_preference, false);
        PreferenceManager.setDefaultValues(this, R.xml.position_tracking_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.general_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.automatic_reminder_settings, false);
        PreferenceManager.setDefaultValues(this, R.xml.privacy_preferences, false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the class names checked below are accepted; any other name makes the method return
        // false.
        if (ListeningPrefsFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (InterfacePreferenceFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (OperatingHoursPreferenceFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (PositionTrackingPreferenceFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (GeneralPreferenceFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (AutomaticReminderSettingsFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        if (PrivacyPreferenceFragment.class.getName().equals(fragmentName)) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow enabled in onCreate finishes this activity instead of navigating to a
        // parent screen.
        if (id == android.R.id.home) {
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBuildHeaders(List<PreferenceActivity.Header> target) {
        // Header entries name the fragments to open, and each of them must pass isValidFragment.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    /**
     * Walks the tree depth first, so calling it on a preference screen updates every nested list
     * and text preference. A list shows the label of its selected entry; a text preference shows
     * its text. For server_url, an empty value or the text "aa" shows the default label in
     * parentheses instead.
     */
    private static void setSummary(Preference pref){

        if (pref instanceof PreferenceGroup){
            PreferenceGroup group = (PreferenceGroup)pref;
            for(int i = 0; i < group.getPreferenceCount(); ++i){
                setSummary(group.getPreference(i));
            }
        }

        if (pref instanceof ListPreference)
            pref.setSummary(((ListPreference) pref).getEntry());
        if (pref instanceof EditTextPreference){
            EditTextPreference editPref = (EditTextPreference) pref;
            if ("server_url".equals(pref.getKey())){
                if ("aa".equals(editPref.getText()) || "".equals(editPref.getText())){
                    pref.setSummary("("+ App.get().getResources().getString(R.string.pref_default)+")");
                } else {
                    pref.setSummary(editPref.getText());
                }
            } else {
                pref.setSummary(editPref.getText());
            }
        }
    }

    /**
     * Base for every settings section; it keeps summaries current and applies side effects while
     * the fragment is resumed.
     */
    public abstract static class ListeningPrefsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        public ListeningPrefsFragment(){
        }
        @Override
        public void onResume() {
            super.onResume();
            // Registration lasts only from onResume to onPause, so changes made while this section
            // is not resumed run none of the handling below.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onPause() {
            super.onPause();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Refreshes every summary on the screen, not only the one for the changed key.
            setSummary(getPreferenceScreen());

            Preference pref = getPreferenceManager().findPreference(key);
            // Only unchecking do_sync_logging has an effect here; checking it does nothing in this
            // method. Either connection key causes one endpoint rebuild, which reads PrefsHelper
            // instead of the changed value.
            if ("do_sync_logging".equals(key)) {
                //if toggled off delete file
                if (!((CheckBoxPreference) pref).isChecked()) {
                    SyncLogger.deleteLogFile();
                }
            } else if ("use_ssl".equals(key) || "server_url".equals(key)) {
                //rebuild the service endpoint from the updated settings
                VworkServiceInstance.setEndpoint(HttpUtil.buildEndpoint(new PrefsHelper(App.get().getApplicationContext())));
            }

            // Copies the new value of four keys into VWLog custom keys. A missing key reads as
            // false, except start_on_boot, which defaults to true, and background_sync, which is
            // read as a string defaulting to empty. Other keys are ignored here.
            switch (key) {
                case "do_sync_logging":
                    boolean bValue = Boolean.valueOf(sharedPreferences.getBoolean(key, false));
                    VWLog.setCustomKey(key, bValue);
                    break;
                case "start_on_boot":
                    bValue = Boolean.valueOf(sharedPreferences.getBoolean(key, true));
                    VWLog.setCustomKey(key, bValue);
                    break;
                case "background_sync":
                    String string = sharedPreferences.getString(key, "");
                    VWLog.setCustomKey(key, string);
                    break;
                case "syncversion2":
                    bValue = Boolean.valueOf(sharedPreferences.getBoolean(key, false));
                    VWLog.setCustomKey(key, bValue);
                    break;
            }
        }
    }
    public static class InterfacePreferenceFragment extends ListeningPrefsFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.interface_preferences);
            // Initial summaries are set here; the base class listener refreshes them on later
            // changes while the fragment is resumed.
            setSummary(getPreferenceScreen());
        }
    }

    public static class OperatingHoursPreferenceFragment extends ListeningPrefsFragment {

        private static final String[] operatingDays = {"op_monday", "op_tuesday", "op_wednesday", "op_thursday", "op_friday", "op_saturday", "op_sunday"};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.operating_hours_preference);

            setSummary(getPreferenceScreen());
        }

        private List<String> getOperatingDays(PrefsHelper prefsHelper) {
            boolean[] days = prefsHelper.getOperatingDays();
            List<String> enabledDays = new ArrayList<String>();
            if (days[0]) {
                enabledDays.add("op_monday");
            }
            if (days[1]) {
                enabledDays.add("op_tuesday");
            }
            if (days[2]) {
                enabledDays.add("op_wednesday");
            }
            if (days[3]) {
                enabledDays.add("op_thursday");
            }
            if (days[4]) {
                enabledDays.add("op_friday");
            }
            if (days[5]) {
                enabledDays.add("op_saturday");
            }
            if (days[6]) {
                enabledDays.add("op_sunday");
            }
            return enabledDays;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            super.onSharedPreferenceChanged(sharedPreferences, key);
        }

        private void setOperatingDaysState(PrefsHelper prefsHelper, boolean doWarn, Preference preference, List<String> enabledDays) {
            if (enabledDays == null) {
                enabledDays = getOperatingDays(prefsHelper);
                if (doWarn && enabledDays.size() == 1) {
                    Toast.makeText(getActivity(), getString(R.string.prefs_must_have_at_least_one_op_day), Toast.LENGTH_LONG).show();
                }
                setOperatingDaysState(prefsHelper, false, preference, enabledDays);
                return;
            }

            if (preference instanceof PreferenceGroup) {
                PreferenceGroup pref = (PreferenceGroup) preference;
                for (int i = 0; i < pref.getPreferenceCount(); ++i) {
                    setOperatingDaysState(prefsHelper, false, pref.getPreference(i), enabledDays);
                }
            }

            boolean oneEnabled = enabledDays.size() == 1;
            if (preference instanceof CheckBoxPreference) {
                if (oneEnabled) {
                    // Disable the day that's enabled
                    if (enabledDays.contains(preference.getKey())) {
                        preference.setEnabled(false);
                    }
                } else {
                    preference.setEnabled(true);
                }
            }
        }
    }
    public static class PositionTrackingPreferenceFragment extends ListeningPrefsFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.position_tracking_preferences);

            setSummary(getPreferenceScreen());
        }
    }

    public static class GeneralPreferenceFragment extends ListeningPrefsFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Starts from an empty screen so that the version entry can be added first;
            // addPreferencesFromResource then appends the general preferences to this same screen.
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

            String versionName = "11.2";
            Preference nameVersionPref = new Preference(getActivity());
            nameVersionPref.setTitle(getResources().getString(R.string.pref_version_title,getResources().getString(R.string.app_name)));
            nameVersionPref.setSummary(versionName);
            // Order 0 keeps the version entry at the top of the screen.
            nameVersionPref.setOrder(0);

            getPreferenceScreen().addPreference(nameVersionPref);
            addPreferencesFromResource(R.xml.general_preferences);

            setSummary(getPreferenceScreen());

            // The server URL and SSL settings start disabled each time this fragment is created;
            // only the version entry's click handler below enables them.
            findPreference("server_url").setEnabled(false);
            findPreference("use_ssl").setEnabled(false);

            nameVersionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // Counts clicks on the version entry for this fragment instance only, so the count
                // restarts at zero when the fragment is recreated. The fourth click enables both
                // server settings, and later clicks change nothing more.
                private int menuPressCount;
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    menuPressCount++;
                    if(menuPressCount == 4){
                        findPreference("server_url").setEnabled(true);
                        findPreference("use_ssl").setEnabled(true);
                    }
                    return true;
                }
            });
        }
    }
    public static class AutomaticReminderSettingsFragment extends ListeningPrefsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // As in the general section, the XML is appended to a freshly created empty screen.
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

            addPreferencesFromResource(R.xml.automatic_reminder_settings);

            setSummary(getPreferenceScreen());

        }
    }

    public static class PrivacyPreferenceFragment extends ListeningPrefsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.privacy_preferences);

            // Same pattern as the other sections: the XML is loaded, then the summaries are
            // filled.
            setSummary(getPreferenceScreen());
        }
    }
}
