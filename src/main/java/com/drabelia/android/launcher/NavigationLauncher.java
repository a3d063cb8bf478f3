package com.drabelia.android.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Class responsible for launching turn-by-turn navigation to a given location
 */
public class NavigationLauncher {

	/**
	 * Starts navigation in the maps app the user may have. If there is none, prompt them to download it
	 * @param latLng destination as "lat,lng", with a dot as the decimal mark
	 * @param ctx Context
	 */
	public static void navigateTo(String latLng, Context ctx) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latLng));
			ctx.startActivity(intent);
		} catch (Exception e) {
			InstallManager.promptToInstall(ctx, "market://details?id=com.google.android.apps.maps", "Google Maps");
		}
	}
}
