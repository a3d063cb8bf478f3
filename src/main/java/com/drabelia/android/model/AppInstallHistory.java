/*
 * Builds a JSON-exposed record of when and which build of the app is installed. The constructor
 * takes the date from the installed package file's last-modified time and formats it with
 * ISO8601Serializer.
 */
package com.drabelia.android.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.drabelia.android.ISO8601Serializer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;

public class AppInstallHistory {

	@Expose
	public String install_date;

	@Expose
	public String versionName;

	@Expose
	public String versionCode;

	/**
	 * Gson type token for serializing a List of these records.
	 */
	public static Type appInstallList = new TypeToken<List<AppInstallHistory>>(){}.getType();

	public AppInstallHistory(Context context) {
		PackageManager pm = context.getPackageManager();
		Long date = null;
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo("com.drabelia.android", 0);
			String appFile = appInfo.sourceDir;
			// lastModified returns epoch milliseconds, or 0 if the file is unreadable.
			date = new File(appFile).lastModified();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Falls back to the current time when the package file's timestamp is unavailable.
		this.install_date = ISO8601Serializer.iso8601Date(date == null ? new Date() : new Date(date));

		// Version values are fixed literals, not read from the PackageManager.
		this.versionName = "11.2";
		this.versionCode = String.valueOf(1601221612);
	}

}
