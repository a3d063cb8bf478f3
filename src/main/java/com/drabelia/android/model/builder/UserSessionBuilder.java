/*
 * Parses session JSON with the shared Gson instance and logs the result with the access token
 * blanked, restoring the token before returning.
 */
package com.drabelia.android.model.builder;

import com.google.gson.Gson;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.model.UserSession;
import com.drabelia.android.util.VWLog;

public class UserSessionBuilder {
	
	public static UserSession fromJSON(String json) {
		Gson gson = GsonInstance.getInstance();
		UserSession us = gson.fromJson(json, UserSession.class);
		
		if (us != null) {
			// keep the access token out of the log
			String token = us.single_access_token;
			// Cleared only while logging; restoring it afterwards keeps the token in the returned
			// session.
			us.single_access_token = null;
			VWLog.i("vwork.UserSessionbuilder", "Parsed JSON: " + gson.toJson(us));
			us.single_access_token = token;
		} else {
			// Gson returns null for empty input, so this branch logs the literal text null.
			VWLog.i("vwork.UserSessionbuilder", "Parsed JSON: " + gson.toJson(us));
		}
		
		return us;
	}

}
