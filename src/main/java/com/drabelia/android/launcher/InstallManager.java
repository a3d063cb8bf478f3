package com.drabelia.android.launcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.R;

import java.util.List;

/**
 * InstallManager provides utility methods for prompting the installation of an application onto the device.
 */
public class InstallManager {

	/**
	 * Prompts the user to go to the Market in order to install an application with the given
	 * market URI.
	 * @param ctx Context
	 * @param marketURI URI for download, supported by Android, eg. market:/details?id=pname, http://...
	 * @param appName Friendly name of the application.
	 */
	public static void promptToInstall(final Context ctx, final String marketURI, String appName) {
		// One listener serves both buttons. Only the positive button opens the market URI, and
		// either button closes the dialog.
		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
							installPackage(ctx, marketURI);
							dialog.dismiss();
						break;
					case DialogInterface.BUTTON_NEGATIVE:
							dialog.dismiss();
						break;
				}
				dialog.dismiss();
			}};
		
		// Title and message are the app name, a space, then localized text, e.g. "Street View"
		// followed by the not-available string.
		new AlertDialog.Builder(ctx)
				.setMessage(appName + " " + ctx.getResources().getString(R.string.dlg_not_available))
				.setPositiveButton(R.string.btn_install_yes, ocl)
				.setNegativeButton(R.string.btn_install_no, ocl)
				.setTitle(appName + " " + ctx.getResources().getString(R.string.dlg_title_not_available))
				.show();
	}

	/**
	 * Opens the URI with ACTION_VIEW. If starting the activity throws, for example when no app
	 * handles the URI, a market-unavailable dialog is shown instead of letting the exception
	 * escape.
	 */
	public static void installPackage(Context context, String marketURI) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURI));
			context.startActivity(intent);
		} catch (Exception e) {
			// The fallback dialog has only a close button.
			DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}};

			new AlertDialog.Builder(context)
					.setMessage(R.string.dlg_market_not_available_text)
					.setNeutralButton(R.string.btn_close, ocl)
					.setTitle(R.string.dlg_market_not_available_title)
					.show();
		}
	}

	/**
	 * Tests to see whether the given application is installed on the device.
	 * @param ctx Context.
	 * @param packageName String name of the package.
	 * @return boolean indicating whether the application exists.
	 */
	public static boolean packageExists(Context ctx, String packageName) {
		try {
			// Flags of 0 request only basic package info, since only whether the lookup succeeds
			// matters here.
			ctx.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Tests to see whether any activity is tied to the supplied intent action.
	 *
	 * @param ctx Context.
	 * @param intent String action of the Intent.
	 * @return boolean indicating whether a matching activity exists.
	 */
	public static boolean actionAvailable(Context ctx, String intent) {
		Intent detect = new Intent(intent);
		// MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which are the
		// ones an implicit startActivity can reach.
		List<ResolveInfo> resolveInfo = ctx.getPackageManager().queryIntentActivities(detect, PackageManager.MATCH_DEFAULT_ONLY);
		return resolveInfo.size() > 0;
	}
}
