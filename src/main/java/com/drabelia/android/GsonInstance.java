/*
 * Supplies Gson objects that all write Date fields through ISO8601Serializer but differ in which
 * fields they include and whether they write nulls. getInstance and getInstanceWithNulls build a
 * new Gson on each call and store it in one shared field. The signature and
 * exclude-custom-field-id variants are built once on first use and then reused.
 */
package com.drabelia.android;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabelia.android.util.VWLog;

import java.util.Date;

public class GsonInstance {	
	private static Gson gson;
	private static Gson gsonExcludeCustomFieldId;
	private static Gson signatureGson;
	
	public static Gson getInstance() {
        gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new ISO8601Serializer())
				.excludeFieldsWithoutExposeAnnotation()
				.create();
		return gson;
	}

	public static Gson getInstanceWithNulls() {
		gson = new GsonBuilder()
				.registerTypeAdapter(Date.class, new ISO8601Serializer())
				.excludeFieldsWithoutExposeAnnotation()
				.serializeNulls()
				.create();
		return gson;
	}

	public static Gson getSignatureInstance() {
		if (signatureGson == null) {
			signatureGson = new GsonBuilder()
					.registerTypeAdapter(Date.class, new ISO8601Serializer())
					.create();
		}
		return signatureGson;
	}

	public static Gson getExcludeCustomFieldIdInstance() {
		if (gsonExcludeCustomFieldId == null) {
			gsonExcludeCustomFieldId = new GsonBuilder()
					.registerTypeAdapter(Date.class, new ISO8601Serializer())
					.setExclusionStrategies(new ExcludeCustomFieldIdStrategy())
					.excludeFieldsWithoutExposeAnnotation()
					.serializeNulls()
					.create();
		}
		return gsonExcludeCustomFieldId;
	}

	public static class ExcludeCustomFieldIdStrategy implements ExclusionStrategy {
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}

		public boolean shouldSkipField(FieldAttributes f) {
			if (f.getName().equals("custom_field_id")) {
				VWLog.i("GsonInstance", f.toString());
			}

			return (f.getName().equals("custom_field_id"));
		}
	}
}
