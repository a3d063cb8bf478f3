/*
 * Hosts the app's settings screens in one activity: a main preference list whose entries each swap
 * in a sub-screen fragment, with the back stack and the toolbar's up button leading back. Before
 * any fragment is shown, defaults from six preference XML files are written to the default shared
 * preferences. Every sub-screen extends ListeningPrefsFragment, which listens for preference
 * changes only while resumed, rewrites summaries across its tree and runs key-specific side
 * effects such as resetting the REST endpoint or deleting the sync log. The operating-hours screen
 * keeps the last ticked day locked, and the general screen keeps server settings disabled until
 * its version entry is clicked four times.
 */
package com.drabelia.android.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.drabelia.android.R;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Owns settings_container, the one slot every settings fragment replaces; the main list goes there
 * without a back-stack entry and each sub-screen with one, which is what the up handling below
 * relies on.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the toolbar, app_bar_layout and settings_container ids looked up
        // below.
        setContentView(R.layout.activity_settings);

        // Setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_activity_settings);
        }

        // Setup edge-to-edge display
        EdgeToEdgeHelper.setupEdgeToEdge(this, getResources().getColor(R.color.colorPrimaryDark));
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.app_bar_layout), this);

        // Apply bottom insets to container
        View container = findViewById(R.id.settings_container);
        // Pads the fragment container against the bottom system bar, passing the activity's
        // vertical margin dimension along.
        EdgeToEdgeHelper.applyBottomInsets(container, true, getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin));

        // Add the defaults for these settings files
        // this initializes the preferences the first time the app is run
        PreferenceManager.setDefaultValues(this, R.xml.interface_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.operating_hours_preference, false);
        PreferenceManager.setDefaultValues(this, R.xml.position_tracking_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.general_preferences, false);
        PreferenceManager.setDefaultValues(this, R.xml.automatic_reminder_settings, false);
        PreferenceManager.setDefaultValues(this, R.xml.privacy_preferences, false);

        // On recreation the fragment manager restores the shown fragment and its back stack
        // itself; adding the main list again would put a second copy on top.
        if (savedInstanceState == null) {
            // No addToBackStack here, so the main list is the root and an empty back stack means
            // it is the screen showing.
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsMainFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up acts like back: when a sub-screen is on the stack it is popped to return to the main
        // list; with an empty stack only the main list is shown, so the activity closes.
        if (id == android.R.id.home) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
                return true;
            } else {
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    // Main settings fragment with menu items
    public static class SettingsMainFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Listeners are attached only after inflation, because findPreference searches the
            // inflated tree.
            addPreferencesFromResource(R.xml.settings_main_preferences);

            // Set click listeners to open the sub-screens
            setupPreferenceClickListeners();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (view != null) {
                EdgeToEdgeHelper.applySystemBarInsets(view);
            }
        }

        /**
         * Binds each of six keyed entries in the main list to a fresh instance of its sub-screen;
         * a key missing from the XML is skipped without error. Returning true marks the click as
         * handled, so the preference's default click action does not also run.
         */
        private void setupPreferenceClickListeners() {
            Preference interfacePref = findPreference("interface_preferences");
            if (interfacePref != null) {
                interfacePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        launchFragment(new InterfacePreferenceFragment());
                        return true;
                    }
                });
            }

            Preference operatingHoursPref = findPreference("operating_hours_preferences");
            if (operatingHoursPref != null) {
                operatingHoursPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        launchFragment(new OperatingHoursPreferenceFragment());
                        return true;
                    }
                });
            }

            Preference positionTrackingPref = findPreference("position_tracking_preferences");
            if (positionTrackingPref != null) {
                positionTrackingPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        launchFragment(new PositionTrackingPreferenceFragment());
                        return true;
                    }
                });
            }

            Preference automaticReminderPref = findPreference("automatic_reminder_settings");
            if (automaticReminderPref != null) {
                automaticReminderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        launchFragment(new AutomaticReminderSettingsFragment());
                        return true;
                    }
                });
            }

            Preference generalPref = findPreference("general_preferences");
            if (generalPref != null) {
                generalPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        launchFragment(new GeneralPreferenceFragment());
                        return true;
                    }
                });
            }

            Preference privacyPref = findPreference("privacy_preferences");
            if (privacyPref != null) {
                privacyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        launchFragment(new PrivacyPreferenceFragment());
                        return true;
                    }
                });
            }
        }

        /**
         * getActivity() is null once the fragment is detached, and the transaction is then
         * skipped; addToBackStack(null) lets up or back pop straight to the main list.
         */
        private void launchFragment(android.preference.PreferenceFragment fragment) {
            if (getActivity() != null) {
                getFragmentManager().beginTransaction()
                        .replace(R.id.settings_container, fragment)
                        .addToBackStack(null)
                        .commit();
            }
        }
    }

    public static class InterfacePreferenceFragment extends ListeningPrefsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.interface_preferences);
            // Summaries are filled once at creation; later edits refresh them through the
            // inherited listener while the fragment is resumed.
            setSummary(getPreferenceScreen());
        }
    }

    public static class OperatingHoursPreferenceFragment extends ListeningPrefsFragment {
        /**
         * Keys used only to filter change events; their Monday-to-Sunday order matches the array
         * indexes read in getOperatingDays.
         */
        private static final String[] operatingDays = {
                "op_monday",
                "op_tuesday",
                "op_wednesday",
                "op_thursday",
                "op_friday",
                "op_saturday",
                "op_sunday"
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.operating_hours_preference);
            setSummary(getPreferenceScreen());
            // First pass runs without a toast and disables the single ticked day if only one is
            // ticked.
            setOperatingDaysState(new PrefsHelper(getActivity()), false, getPreferenceScreen(), null);
        }

        /**
         * Maps index 0 to 6 of the helper's boolean array onto the day keys, so the array must
         * hold at least seven entries. Example: {false, true, false, false, true, false, false}
         * gives [op_tuesday, op_friday].
         */
        private List<String> getOperatingDays(PrefsHelper prefsHelper) {
            boolean[] opDays = prefsHelper.getOperatingDays();
            List<String> results = new ArrayList<>();

            if (opDays[0]) {
                results.add("op_monday");
            }
            if (opDays[1]) {
                results.add("op_tuesday");
            }
            if (opDays[2]) {
                results.add("op_wednesday");
            }
            if (opDays[3]) {
                results.add("op_thursday");
            }
            if (opDays[4]) {
                results.add("op_friday");
            }
            if (opDays[5]) {
                results.add("op_saturday");
            }
            if (opDays[6]) {
                results.add("op_sunday");
            }

            return results;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
            // The parent runs first so summaries are refreshed before the lock is recalculated;
            // changes to keys outside the day list leave the lock alone.
            super.onSharedPreferenceChanged(sharedPreferences, key);
            // The last operating day left ticked can't be unticked.
            if (Arrays.asList(operatingDays).contains(key)) {
                setOperatingDaysState(new PrefsHelper(getActivity()), true, getPreferenceScreen(), null);
            }
        }

        /**
         * If results list is null, determine which are enabled from prefsHelper.
         * If results has just one entry, disable that one.
         */
        private void setOperatingDaysState(PrefsHelper prefsHelper, boolean showUserMessage, Preference preference, List<String> results) {
            // Works in two phases: a null list means the ticked days are computed once, then the
            // same method recurses with that list so the tree is walked without rereading prefs.
            // The toast appears only on calls with showUserMessage true, that is after a user
            // change leaves a single day.
            if (results == null) {
                List<String> opDays = getOperatingDays(prefsHelper);
                if (showUserMessage && opDays.size() == 1) {
                    Toast.makeText(getActivity(), getString(R.string.prefs_must_have_at_least_one_op_day), Toast.LENGTH_LONG).show();
                }

                setOperatingDaysState(prefsHelper, false, preference, opDays);
            } else {
                if (preference instanceof PreferenceGroup) {
                    PreferenceGroup preferenceGroup = (PreferenceGroup) preference;

                    // Recursing into every group reaches checkboxes nested inside categories as
                    // well as direct children.
                    for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                        setOperatingDaysState(prefsHelper, false, preferenceGroup.getPreference(i), results);
                    }
                }

                // Example: with only Monday ticked, results is [op_monday], so the op_monday
                // checkbox is disabled and others are left as they are. With two or more days,
                // every CheckBoxPreference in the tree is enabled whatever its key, which releases
                // an earlier lock.
                boolean singleResult = results.size() == 1;
                //if there's only one operating day, disable it
                if (preference instanceof CheckBoxPreference) {
                    boolean hideIt = true;

                    if (singleResult) {
                        hideIt = results.contains(preference.getKey());
                        if (hideIt) {
                            preference.setEnabled(false);
                        }
                    } else {
                        preference.setEnabled(true);
                    }
                }
            }
        }
    }

    public static class PrivacyPreferenceFragment extends ListeningPrefsFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.privacy_preferences);
            setSummary(getPreferenceScreen());
        }
    }

    static public class AutomaticReminderSettingsFragment extends ListeningPrefsFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // An empty root is set first, and the XML entries are then inflated into that screen.
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));

            addPreferencesFromResource(R.xml.automatic_reminder_settings);
            setSummary(getPreferenceScreen());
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

    static public class GeneralPreferenceFragment extends ListeningPrefsFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The empty root is created first so the version entry can be added before the XML
            // entries are inflated into the same screen.
            setPreferenceScreen(getPreferenceManager()
                    .createPreferenceScreen(getActivity()));

            // A custom preference just for showing version
            Preference versionPref = new Preference(getActivity());
            versionPref.setTitle(getResources().getString(
                    R.string.pref_version_title, getResources().getString(R.string.app_name)));
            // A fixed summary string, not read from package information.
            versionPref.setSummary("11.2");
            // Requests order 0, the lowest position, so the entry sorts ahead of the inflated
            // ones.
            versionPref.setOrder(0);
            getPreferenceScreen().addPreference(versionPref);

            addPreferencesFromResource(R.xml.general_preferences);
            setSummary(getPreferenceScreen());

            // Server settings stay disabled until unlocked via the version entry
            findPreference("server_url").setEnabled(false);
            findPreference("use_ssl").setEnabled(false);

            versionPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                // The count lives in this listener instance and starts at zero for every new
                // fragment; only the exact fourth click enables the entries, and later clicks
                // change nothing further.
                private int menuPressCount = 0; // hidden developer features

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    menuPressCount++;

                    if (menuPressCount == 4) {
                        findPreference("server_url").setEnabled(true);
                        findPreference("use_ssl").setEnabled(true);
                    }

                    return true;
                }
            });
        }

    }

    /**
     * Base for the sub-screens: while resumed it receives every shared-preference change, rebuilds
     * summaries for its whole tree and, for keys present in its own screen, deletes the sync log,
     * rebuilds the service endpoint or records selected values as custom log keys. Subclasses
     * override onSharedPreferenceChanged and call super to keep this behaviour, and setSummary is
     * the static helper they also call after inflating.
     */
    static abstract public class ListeningPrefsFragment extends android.preference.PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Apply system bar insets to the fragment view
            if (getView() != null) {
                EdgeToEdgeHelper.applySystemBarInsets(getView());
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registering here and unregistering in onPause pairs the listener with the visible
            // period, so changes are handled only while the screen is in front and the listener is
            // not left attached afterwards.
            if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
                getPreferenceScreen().getSharedPreferences()
                        .registerOnSharedPreferenceChangeListener(this);
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            if (getPreferenceScreen() != null && getPreferenceScreen().getSharedPreferences() != null) {
                getPreferenceScreen().getSharedPreferences()
                        .unregisterOnSharedPreferenceChangeListener(this);
            }
        }

        // override this in subclasses to adjust other widget state when preferences change
        // shared by the preference fragments
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {

            // recurse down the settings tree and set summaries
            if (getPreferenceScreen() != null) {
                // Every change recomputes summaries for the whole tree, not just the changed key.
                setSummary(getPreferenceScreen());
            }

            // see if we can get the preference with the current key, if so take action on it
            Preference pref = getPreferenceManager().findPreference(key);

            // A key not found in this screen gets no side effects, so a change made elsewhere is
            // ignored here.
            if (pref != null) {

                // Unticking do_sync_logging deletes the log file, while a change to use_ssl or
                // server_url rebuilds the endpoint from the saved prefs and installs it on the
                // service instance, so later requests use the new address.
                if ("do_sync_logging".equals(key)) {
                    // user suspended logging, so clear out any stored data

                    if (pref instanceof CheckBoxPreference) {
                        // isChecked already reflects the new value at this point, so only the
                        // transition to unticked deletes the log.
                        boolean nowChecked = ((CheckBoxPreference) pref).isChecked();
                        if (!nowChecked) {
                            // logging was just disabled, delete the log file
                            com.drabelia.android.api.SyncLogger.deleteLogFile();
                        }
                    }
                } else if ("use_ssl".equals(key) || "server_url".equals(key)) {
                    // SSL setting or endpoint url changed.  Need to reset the RestAdapter Endpoint
                    VworkServiceInstance.setEndpoint(com.drabelia.android.network.HttpUtil.buildEndpoint(new com.drabelia.android.util.PrefsHelper(com.drabelia.android.App.get().getApplicationContext())));
                }

                // Records the current value of four keys as custom keys in the log helper;
                // background_sync is read as a string and the others as booleans, each with its
                // own fallback, and any other key is not recorded.
                switch (key) {
                    case "syncversion2":
                        com.drabelia.android.util.VWLog.setCustomKey(key, sharedPreferences.getBoolean(key, false));
                        break;

                    case "start_on_boot":
                        com.drabelia.android.util.VWLog.setCustomKey(key, sharedPreferences.getBoolean(key, true));
                        break;

                    case "background_sync":
                        com.drabelia.android.util.VWLog.setCustomKey(key, sharedPreferences.getString(key, ""));
                        break;

                    case "do_sync_logging":
                        com.drabelia.android.util.VWLog.setCustomKey(key, sharedPreferences.getBoolean(key, false));
                        break;
                }
            }
        }

        // shared by the preference fragments
        protected static void setSummary(Preference preference) {
            // A null preference does nothing; groups have their children summarized first,
            // depth-first, before the group's own type checks.
            if (preference != null) {
                if (preference instanceof PreferenceGroup) {
                    PreferenceGroup preferenceGroup = (PreferenceGroup) preference;

                    for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                        setSummary(preferenceGroup.getPreference(i));
                    }
                }

                if (preference instanceof ListPreference) {
                    // Shows the human-readable entry label for the current value rather than the
                    // stored value.
                    preference.setSummary(((ListPreference) preference).getEntry());
                }

                if (preference instanceof EditTextPreference) {
                    EditTextPreference prefEditText = (EditTextPreference) preference;

                    // For server_url, an empty text or one equal to the fixed literal shows the
                    // default label in parentheses; any other text, and every other edit-text
                    // preference, shows the raw text.
                    if ("server_url".equals(preference.getKey())) {
                        if ("aa".equals(prefEditText.getText()) || "".equals(prefEditText.getText())) {
                            preference.setSummary("(" + com.drabelia.android.App.get().getResources().getString(R.string.pref_default) + ")");
                        } else {
                            preference.setSummary(prefEditText.getText());
                        }
                    } else {
                        preference.setSummary(prefEditText.getText());
                    }
                }
            }
        }
    }
}
