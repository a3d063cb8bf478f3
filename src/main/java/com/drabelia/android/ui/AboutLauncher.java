/*
 * Gathers diagnostic details about the app build, the signed-in account, the network, push
 * registration, pending changes and location tracking into a list of AboutBoxItem rows, and opens
 * the about screen built with the AboutLibraries LibsBuilder. The first special button on that
 * screen opens a reason prompt. Its OK button calls populateData and passes the rows to
 * sendDataToSupport, which writes a plain-text report and offers it to email apps through a
 * chooser, attaching the sync log when logging is on. Each group of rows is added right after a
 * setCurrentHeader call, and the report prints a new heading whenever an item's header changes, so
 * the order of those calls decides the grouping.
 */
package com.drabelia.android.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mikepenz.aboutlibraries.Libs;
import com.mikepenz.aboutlibraries.LibsBuilder;
import com.mikepenz.aboutlibraries.LibsConfiguration;
import com.mikepenz.aboutlibraries.entity.Library;
import com.drabelia.android.App;
import com.drabelia.android.ISO8601Serializer;
import com.drabelia.android.Installation;
import com.drabelia.android.R;
import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.launcher.InstallManager;
import com.drabelia.android.model.AboutBoxItem;
import com.drabelia.android.model.Beacon;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.api.SyncLogger;
import com.drabelia.android.util.TimeFunctions;
import com.drabelia.android.util.Util;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class AboutLauncher {

	private static final String TAG = "vwork.AboutLauncher";

	/**
	 * Passed as the third AboutBoxItem constructor argument on the push-registration row,
	 * alongside ACTION_FORCE_BEACON on the locations-sent row.
	 */
	private static final int ACTION_REGISTER_GCM = 5;
	private static final int ACTION_FORCE_BEACON = 6;

	/**
	 * Builds the rows in a fixed order: build and account, then network, then pending changes,
	 * then the location rows appended by populateLocationStats. Each header is set before its rows
	 * are added.
	 */
	private static List<AboutBoxItem> populateData(Context ctx) {
		List<AboutBoxItem> items = new ArrayList<>();
		PrefsHelper prefs = App.prefs();

		int packageVersion = 0;

		// If the package lookup fails for any reason, packageVersion stays 0 and the build row
		// shows "0".
		try {
			PackageInfo info = ctx.getPackageManager().getPackageInfo("com.drabelia.android", 0);
			packageVersion = info.versionCode;
		} catch (Exception ignored) {}

		AboutBoxItem.setCurrentHeader(ctx.getString(R.string.app_name));
		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_build_version), String.valueOf(packageVersion)));

		// A null access token is treated as logged out, so all three account rows show the
		// not-logged-in text instead of stored values.
		if (prefs.getAccessToken() == null) {
			items.add(new AboutBoxItem(ctx.getString(R.string.about_header_account_type), ctx.getString(R.string.about_item_not_logged_in)));
			items.add(new AboutBoxItem(ctx.getString(R.string.about_header_user_name), ctx.getString(R.string.about_item_not_logged_in)));
			items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_sync_time), ctx.getString(R.string.about_item_not_logged_in)));
		} else {
			if (prefs.getAccountState() == null) {
				items.add(new AboutBoxItem(ctx.getString(R.string.about_header_account_type), ctx.getString(R.string.about_item_unknown)));
			} else {
				items.add(new AboutBoxItem(ctx.getString(R.string.about_header_account_type), prefs.getAccountState()));
			}

			items.add(new AboutBoxItem(ctx.getString(R.string.about_header_user_name), prefs.getLastLoginEmail()));

			long lastSyncTime = prefs.getLastSyncTime();

			// -1 marks a device that has never synced. Otherwise the row gets a friendly date plus
			// a third argument holding the ISO 8601 form of the same instant.
			if (lastSyncTime == -1) {
				items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_sync_time),
					ctx.getString(R.string.never_synced)));
			} else {
				items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_sync_time),
					TimeFunctions.formatSameDayDate(ctx, lastSyncTime),
					ISO8601Serializer.iso8601Date(new Date(lastSyncTime))));
			}
		}

		AboutBoxItem.setCurrentHeader(ctx.getString(R.string.about_header_network));

		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_server), prefs.getServerName()));

		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network the manager reports is passed in. buildConnectionSummary keeps only the
		// connected ones, and the result is lowercased before display.
		NetworkInfo[] networkInfo = cm.getAllNetworkInfo();
		String networkString = buildConnectionSummary(networkInfo, ctx);

		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_available_connections), networkString.toLowerCase()));

		// The row counts as registered only when the stored registration id is non-empty; null and
		// "" both show not registered. Both branches attach ACTION_REGISTER_GCM.
		if (!StringUtils.isEmpty(prefs.getFCMRegistrationId())) {
			items.add(new AboutBoxItem(ctx.getString(R.string.about_header_gcm), ctx.getString(R.string.about_item_gcm_registered), ACTION_REGISTER_GCM));
		} else {
			items.add(new AboutBoxItem(ctx.getString(R.string.about_header_gcm), ctx.getString(R.string.about_item_gcm_not_registered), ACTION_REGISTER_GCM));
		}

		AboutBoxItem.setCurrentHeader(ctx.getString(R.string.about_header_changes_pending));

		String pendingUpdates;

		// If either count throws SQLException, the value becomes null. sendDataToSupport then
		// leaves this row out of the report entirely.
		try {
			long pendingChanges = DB.countPendingUpdates(ctx);
			long pendingBeacons = Daos.get(Beacon.class).countOf();
			pendingUpdates = String.format(ctx.getString(R.string.about_item_pending_updates), pendingChanges, pendingBeacons);
		} catch (SQLException e) {
			e.printStackTrace();
			pendingUpdates = null;
		}

		items.add(new AboutBoxItem(
			ctx.getString(R.string.about_header_next_sync),
			pendingUpdates));

		populateLocationStats(items, ctx);

		return items;
	}

	/**
	 * Opens the library's about activity with app name, slogan, licences and three special
	 * buttons. The listener returns false for icon and library clicks, so the library keeps its
	 * own handling for those.
	 */
	public static void launch(final Context ctx) {
		new LibsBuilder()
			.withActivityStyle(Libs.ActivityStyle.LIGHT_DARK_TOOLBAR)
			.withAboutIconShown(true)
			.withAboutDescription(ctx.getString(R.string.about_slogan))
			.withAboutVersionShown(true)
			.withAboutAppName(ctx.getString(R.string.app_name))
			.withAboutSpecial1(ctx.getString(R.string.about_special_contact_support))
			.withAboutSpecial2(ctx.getString(R.string.about_special_privacy_policy))
			.withAboutSpecial3(ctx.getString(R.string.about_special_updates))
			.withListener(new LibsConfiguration.LibsListener() {
				@Override
				public void onIconClicked(View v) {
				}

				@Override
				public boolean onIconLongClicked(View v) {
					return false;
				}

				@Override
				public boolean onLibraryAuthorClicked(View v, Library library) {
					return false;
				}

				@Override
				public boolean onLibraryAuthorLongClicked(View v, Library library) {
					return false;
				}

				@Override
				public boolean onLibraryContentClicked(View v, Library library) {
					return false;
				}

				@Override
				public boolean onLibraryContentLongClicked(View v, Library library) {
					return false;
				}

				@Override
				public boolean onLibraryBottomClicked(View v, Library library) {
					return false;
				}

				@Override
				public boolean onLibraryBottomLongClicked(View v, Library library) {
					return false;
				}

				@Override
				public boolean onExtraClicked(View v, Libs.SpecialButton specialButton) {
					// Ordinals 0 to 2 match the three special buttons configured above in order:
					// support prompt, privacy policy page, then the package install or update
					// flow. Returning true marks the click as handled; any other button falls
					// through to false.
					if (specialButton.ordinal() == 0) {
						promptForSupportReason(v.getContext());
						return true;
					} else if (specialButton.ordinal() == 1) {
						Uri uri = Uri.parse(v.getContext().getString(R.string.privacy_policy_url));
						v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
						return true;
					} else if (specialButton.ordinal() == 2) {
						// The store URI string is read from the outer ctx, while the install flow
						// runs with the clicked view's context.
						InstallManager.installPackage(v.getContext(), ctx.getString(R.string.google_play_uri));
						return true;
					}

					return false;
				}
			})
			.withLicenseShown(true)
			.withLicenseDialog(true)
			.withActivityTitle(ctx.getString(R.string.about_app, ctx.getString(R.string.app_name)))
			.withExcludedLibraries("Android-Iconics", "FastAdapter")
			.withLibraries("Retrofit", "Google Play Services",
				"ormlite", "commonsio", "okhttp", "otto", "android_week_view")
			.start(ctx);
	}

	/**
	 * Appends the location group to the caller's list, so it can be reused outside populateData.
	 * Sent and recorded times use -1 for never, just like the sync time.
	 */
	public static void populateLocationStats(List<AboutBoxItem> items, Context ctx) {
		LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		PrefsHelper prefs = App.prefs();

		// Only enabled providers are listed (getProviders(true)), joined by spaces, e.g. "gps
		// network passive".
		String availableProviders = Util.joinStringList(locMan.getProviders(true), " ");

		AboutBoxItem.setCurrentHeader(ctx.getString(R.string.about_header_locations));
		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_available_location_providers), availableProviders));
		// Only this row carries ACTION_FORCE_BEACON. Both counters are formatted with "%d" in the
		// default locale.
		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_total_locations_sent), String.format("%d", prefs.getLocationsSent()), ACTION_FORCE_BEACON));
		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_total_locations_ignored), String.format("%d", prefs.getLocationsRejected())));

		String lastSentValue;
		String lastSentTimestamp = null;

		// "Never" rows leave the timestamp null. Rows with a time pass both the friendly date and
		// its ISO 8601 form, matching the sync-time row.
		if (prefs.getLastLocationSentTime() == -1) {
			lastSentValue = "";
			lastSentValue += ctx.getString(R.string.about_item_never);
		} else {
			lastSentValue = "";
			lastSentValue += TimeFunctions.formatSameDayDate(ctx, prefs.getLastLocationSentTime());
			lastSentTimestamp = ISO8601Serializer.iso8601Date(new Date(prefs.getLastLocationSentTime()));
		}

		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_location_sent_at), lastSentValue, lastSentTimestamp));

		String lastRecordedValue;
		String lastRecordedTimestamp = null;

		if (prefs.getLastLocationRecordedTime() == -1) {
			lastRecordedValue = "";
			lastRecordedValue += ctx.getString(R.string.about_item_never);
		} else {
			lastRecordedValue = "";
			lastRecordedValue += TimeFunctions.formatSameDayDate(ctx, prefs.getLastLocationRecordedTime());
			lastRecordedTimestamp = ISO8601Serializer.iso8601Date(new Date(prefs.getLastLocationRecordedTime()));
		}

		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_location_recorded_at), lastRecordedValue, lastRecordedTimestamp));
		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_location_accuracy), prefs.getLastLocationAccuracy()));

		// The speed resource receives the last speed in km/h and mph as two format arguments.
		String lastSpeedLabel = ctx.getString(R.string.about_item_location_speeds, prefs.getLastLocationSpeedKPH(), prefs.getLastLocationSpeedMPH());
		items.add(new AboutBoxItem(ctx.getString(R.string.about_header_last_location_speed), lastSpeedLabel));
	}

	/**
	 * Returns the no-connection text when the array is null or nothing is connected. Otherwise it
	 * returns each connected type name followed by a space, e.g. Wi-Fi and mobile both up gives
	 * "WIFI MOBILE ".
	 */
	private static String buildConnectionSummary(NetworkInfo[] info, Context ctx) {
		if (info == null) {
			return ctx.getString(R.string.about_item_no_connection);
		}

		String ret = "";

		for (NetworkInfo i : info) {
			if (i.isConnected()) {
				ret += i.getTypeName() + " ";
			}
		}

		if (ret.equals("")) {
			return ctx.getString(R.string.about_item_no_connection);
		} else {
			return ret;
		}
	}

	/**
	 * Shows a text prompt whose OK stays disabled until the reason is longer than five characters.
	 * Cancel only closes the dialog, so no data is gathered.
	 */
	public static void promptForSupportReason(final Context ctx) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(R.string.about_box_contact_support_reason);

		ViewGroup layout = (ViewGroup) LayoutInflater.from(ctx).inflate(R.layout.contact_support_reason, null);
		final EditText reasonBox = (EditText) layout.findViewById(R.id.contact_support_reason);
		dialog.setView(layout);

		dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The rows are collected at click time, so the report reflects the state at the
				// moment OK is pressed.
				List<AboutBoxItem> values = populateData(ctx);
				sendDataToSupport(reasonBox.getText().toString(), values, ctx);
			}
		});

		dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		final AlertDialog reasonPrompt = dialog.create();
		reasonPrompt.show();
		// The positive button is fetched after show(), because AlertDialog only creates its
		// buttons when the dialog is shown.
		reasonPrompt.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

		reasonBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The check is strictly greater than five, so "crash" (5 characters) keeps OK
				// disabled and "crash!" (6) enables it. Deleting text disables it again.
				reasonPrompt.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(s.length() > 5);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Writes the report in a fixed order: the reason, the generation time in ISO 8601 and local
	 * format, tracking state, device details, the installed version of the package named below,
	 * fixed build fields, the rows, then the preference dump. It then offers the report to email
	 * apps.
	 */
	public static void sendDataToSupport(String supportReason, List<AboutBoxItem> items, Context ctx) {
		StringBuilder str = new StringBuilder();
		PrefsHelper prefs = App.prefs();

		str.append(supportReason);

		str.append("\n\n\n-------------------------------------------\nSupport data:\nGenerated at ");
		Date now = new Date();
		str.append(ISO8601Serializer.iso8601Date(now));
		str.append(String.format(" (local: %s)", DateFormat.getDateTimeInstance().format(now)));

		str.append("\n\nTracking:\n---------\n");
		str.append("vWork: tracking ").append(prefs.getPositionTrackingEnabled() ? "on" : "off");

		// Operating hours are added only while tracking is on, e.g. " (8:05 - 17:30 (Mon, Tue))".
		if (prefs.getPositionTrackingEnabled()) {
			str.append(String.format(" (%s)", buildOperatingHoursString()));
		}

		str.append("\nSystem settings: ").append(buildSystemTrackingString(ctx));

		str.append("\n\nDevice:\n-------\n")
			.append("System name: ").append(String.format("%s %s (%s)", Build.MANUFACTURER, Build.MODEL, Build.DEVICE))
			.append("\nSystem version: ").append(Integer.toString(Build.VERSION.SDK_INT))
			.append("\nScreen: ");

		DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
		str.append(String.format("%d (%.2f, %dx%d)", metrics.densityDpi, metrics.density, metrics.widthPixels, metrics.heightPixels));
		str.append("\nInstallation ID: ").append(Installation.id(ctx));

		String version = "(not found)";

		try {
			// If that package is not installed, the text stays "(not found)".
			version = ctx.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;
		} catch (PackageManager.NameNotFoundException ignored) {}

		str.append("\n\nGoogle Play Services: ").append(version);
		str.append("\n\n").append(String.format("App Version: %s", "11.2"));
		str.append("\n\n").append(String.format("App Build: %d", 1601221612));
		str.append("\n\n").append(String.format("Build Flavour: %s", "googlePlay"));
		str.append("\n\n").append(String.format("Build Type: %s", "release"));
		str.append("\n\nConfiguration:\n--------------\n");

		String lastHeader = null;

		// Rows with a null value are skipped. A heading is written only when the header differs
		// from the last one printed, and rows with a null header fall under the previous heading.
		for (AboutBoxItem item : items) {
			if (item.getValue() == null) {
				continue;
			}

			if (item.getHeader() != null && !item.getHeader().equals(lastHeader)) {
				str.append("\n").append(item.getHeader()).append("\n");
				lastHeader = item.getHeader();
			}

			// Uses getSupportValue rather than the display value, so the report can differ from
			// what the about rows show.
			str.append(item.getTitle()).append(": ").append(item.getSupportValue()).append("\n");
		}

		str.append("\nPreferences:\n------------\n");
		str.append(prefs.getSupportData());

		VWLog.i(TAG, "Sending sync log to support");

		Uri uri = null;
		ArrayList<Uri> uris = new ArrayList<>();

		// The sync log is shared through the FileProvider authority formed from the package name
		// plus ".provider". When logging is off, uri stays null and uris stays empty.
		if (prefs.isSyncLoggingEnabled()) {
			uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", SyncLogger.getLogFile());
			uris.add(uri);
		}

		// This SENDTO mailto intent is used to find activities that handle email. Each match is
		// then wrapped in a targeted ACTION_SEND_MULTIPLE intent so the log can be attached.
		Intent emailPrepIntent = new Intent(Intent.ACTION_SENDTO);
		emailPrepIntent.setData(Uri.parse("mailto:"));

		emailPrepIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ctx.getString(R.string.support_email_address) });
		emailPrepIntent.putExtra(Intent.EXTRA_SUBJECT, "Android support query (" + prefs.getAccountName() + ")");
		emailPrepIntent.putExtra(Intent.EXTRA_TEXT, str.toString());

		List<ResolveInfo> resInfo = ctx.getPackageManager().queryIntentActivities(emailPrepIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<>();

		for (ResolveInfo info : resInfo) {
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

			intent.putExtra(Intent.EXTRA_EMAIL, new String[]{ctx.getString(R.string.support_email_address)});
			intent.putExtra(Intent.EXTRA_SUBJECT, "Android support query (" + prefs.getAccountName() + ")");
			intent.putExtra(Intent.EXTRA_TEXT, str.toString());

			if (prefs.isSyncLoggingEnabled()) {
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				ctx.grantUriPermission(ctx.getPackageName() + ".provider", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}

			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

			intentList.add(new LabeledIntent(intent, info.activityInfo.packageName, info.loadLabel(ctx.getPackageManager()), info.icon));
		}

		// A chooser needs one base intent, so the last labeled intent is removed and used as the
		// base. The rest go into EXTRA_INITIAL_INTENTS, so no app appears twice. With no matches,
		// the bare SENDTO intent is used instead.
		Intent openInChooser = Intent.createChooser(intentList.isEmpty() ? emailPrepIntent : intentList.remove(intentList.size() - 1), "Select your email client");

		if (prefs.isSyncLoggingEnabled()) {
			ctx.grantUriPermission(ctx.getPackageName() + ".provider", uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}

		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
		ctx.startActivity(openInChooser);
	}

	/**
	 * Reads indexes 0 to 6 as Monday to Sunday, so the array needs at least seven entries. For
	 * example, true only at 0 and 2 gives "Mon, Wed", and no true entries gives "".
	 */
	public static String getDays(boolean[] opDays) {
		List<String> days = new ArrayList<>();

		if (opDays[0]) {
			days.add("Mon");
		}

		if (opDays[1]) {
			days.add("Tue");
		}

		if (opDays[2]) {
			days.add("Wed");
		}

		if (opDays[3]) {
			days.add("Thu");
		}

		if (opDays[4]) {
			days.add("Fri");
		}

		if (opDays[5]) {
			days.add("Sat");
		}

		if (opDays[6]) {
			days.add("Sun");
		}

		return TextUtils.join(", ", days);
	}

	private static String buildOperatingHoursString() {
		PrefsHelper prefs = App.prefs();

		// A null days array counts as every day. Otherwise one false entry is enough to list the
		// days, e.g. "All day (Mon, Tue, Wed, Thu, Fri)".
		if (prefs.getOperatingAllDay()) {
			boolean[] opDays = prefs.getOperatingDays();

			boolean everyDay = true;
			if (opDays != null) {
				for (boolean day : opDays) {
					everyDay &= day;
				}
			}

			if (!everyDay) {
				return "All day " + String.format("(%s)", getDays(opDays));
			} else {
				return "All day, every day";
			}
		} else {
			// Locale.US keeps ASCII digits. Hours are unpadded and minutes two-digit, so 8, 5, 17,
			// 30 gives "8:05 - 17:30 ".
			String ret = String.format(Locale.US,
				"%d:%02d - %d:%02d ",
				prefs.getOperatingStartHour(),
				prefs.getOperatingStartMinute(),
				prefs.getOperatingEndHour(),
				prefs.getOperatingEndMinute());

			ret += String.format("(%s)", getDays(prefs.getOperatingDays()));

			return ret;
		}
	}

	/**
	 * GPS is checked before network, so a device with both enabled reports "GPS enabled". With
	 * neither, the enabled provider list is shown, e.g. "[passive]".
	 */
	private static String buildSystemTrackingString(Context ctx) {
		LocationManager locMan = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = locMan.getProviders(true);

		if (providers.contains(LocationManager.GPS_PROVIDER)) {
			return "GPS enabled :)";
		} else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
			return "Network only :/";
		} else {
			return String.format("%s (%s)", "No location providers available :(", providers.toString());
		}
	}
}
