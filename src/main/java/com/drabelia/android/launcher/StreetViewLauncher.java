package com.drabelia.android.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

/**
 * Class responsible for launching a street view mapping application with a given LatLng variable
 */
public class StreetViewLauncher {

	/**
	 * Building a String to launch the street view app the user may have. If not prompt them to download it
	 * @param latLng location to show
	 * @param ctx Context
	 */
	public static void streetView(LatLng latLng, Context ctx) {
		try {
			// Builds "lat,lng"; e.g. 51.5 and -0.12 give the URI
			// google.streetview:cbll=51.5,-0.12.
			String location = Double.toString(latLng.latitude) + "," + Double.toString(latLng.longitude);
			ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + location)));
		} catch (Exception e) {
			// Any exception while starting the viewer, not just a missing app, leads to the
			// install prompt.
			InstallManager.promptToInstall(ctx, "market://details?id=com.google.android.street", "Street View");
		}
	}
}
