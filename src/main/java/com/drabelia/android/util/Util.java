/*
 * Static helpers used across the app: intent lookup, list-header grouping, string joining, turning
 * server error JSON into display text, gzip round-tripping of strings, loose emptiness and
 * equality tests, number parsing, currency formatting and view tweaks. Both parseErrorCollection
 * overloads read the same shape, a map from field name to an array of messages, and emit one line
 * per field. compress and decompress are inverses over UTF-8 text. The only shared state is one
 * currency formatter created once per process.
 */
package com.drabelia.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.drabelia.android.GsonInstance;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import retrofit.RetrofitError;

public class Util {

	/**
	 * Always two decimals with grouped thousands, e.g. 1234.5 becomes 1,234.50; the separators
	 * follow the default locale.
	 */
	private static DecimalFormat currencyFormat = new DecimalFormat("#,##0.00");

	private Util() { }

	/**
	 * MATCH_DEFAULT_ONLY limits the query to activities accepting CATEGORY_DEFAULT, which implicit
	 * startActivity calls require.
	 */
	public static boolean isIntentAvailable(Context ctx, String action) {

		final PackageManager packageManager = ctx.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

		return list.size() > 0;
	}

	public static char alphabeticallistHeaderChar(String name) {

		char c = name.toUpperCase().charAt(0);
		if (Character.isDigit(c)) { // if the string starts with a digit, stick it into the '#' group
			c = '#';
		}else if(!Character.isLetter(c)){ //for all symbols add it to ?
			c = '?';
		}
		return c;
	}

	/**
	 * Returns null, not "", for an empty list; [a, b] with ", " gives "a, b".
	 */
	public static String joinStringList(List<String> strings, String delimiter) {
		String result = null;
		for (String str : strings) {
			if (result == null) {
				result = str;
			} else {
				result = result + delimiter + str;
			}
		}
		return result;
	}

	/**
	 * {"name":["blank","short"]} becomes "blank, short\n"; malformed JSON or a JSON null gives
	 * null, and lines follow HashMap order rather than input order.
	 */
	public static String parseErrorCollection(String rawJson) {

		Type hashType = new TypeToken<HashMap<String, String[]>>(){}.getType();

		HashMap<String, String[]> errorCollection;
		try {
			errorCollection = GsonInstance.getInstance().fromJson(rawJson, hashType);
		} catch (JsonSyntaxException e) {
			return null;
		}

		if (errorCollection == null) {
			return null;
		}

		String errorText = "";
		for (Map.Entry<String, String[]> pair : errorCollection.entrySet()) {
			final List<String> errorsForKeyList = Arrays.asList(pair.getValue());
			errorText += Util.joinStringList(errorsForKeyList, ", ");
			errorText += "\n";
		}
		return errorText;
	}

	/**
	 * Any failure to convert the error body is swallowed and handled like a missing body, so the
	 * result is null.
	 */
	public static String parseErrorCollection(RetrofitError error) {
		Type hashType = new TypeToken<HashMap<String, String[]>>(){}.getType();

		HashMap<String, String[]> errorCollection = null;
		try {
			errorCollection = (HashMap<String, String[]>) error.getBodyAs(hashType);
		}catch (Exception e) {
			//do nothing
		}

		if (errorCollection == null) {
			return null;
		}

		StringBuilder errorText = new StringBuilder();
		for (Map.Entry<String, String[]> pair : errorCollection.entrySet()) {
			errorText.append(TextUtils.join(", ", pair.getValue()));
			errorText.append("\n");
		}
		return errorText.toString();
	}

	public static String formatString(Context c, int id, Object... args){
		return c.getResources().getString(id, args);
	}

	/**
	 * gzip must be closed before toByteArray, because close writes the last deflate data and the
	 * gzip trailer.
	 */
	public static byte[] compress(final String str) throws IOException {
		final byte[] strBytes = str.getBytes("UTF-8");
		final ByteArrayOutputStream out = new ByteArrayOutputStream(strBytes.length);
		final GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(strBytes);
		gzip.close();
		final byte[] result = out.toByteArray();
		out.close();
		return result;
	}

	/**
	 * Reads in 32-byte chunks to end of stream and decodes as UTF-8; input that is not gzip raises
	 * IOException.
	 */
	public static String decompress(final byte[] bytes) throws IOException {
		final ByteArrayInputStream in = new ByteArrayInputStream(bytes);
		final GZIPInputStream gzip = new GZIPInputStream(in, 32);
		final ByteArrayOutputStream outStr = new ByteArrayOutputStream();
		final byte[] buffer = new byte[32];
		int bytesRead;
		while ((bytesRead = gzip.read(buffer)) != -1) {
			outStr.write(buffer, 0, bytesRead);
		}
		gzip.close();
		in.close();
		return outStr.toString("UTF-8");
	}

	/**
	 * Null, blank or literal "null" strings, Integer zero, and Double zero or NaN count as empty;
	 * the "null" test is untrimmed and types such as Long are never empty.
	 */
	public static boolean isEmpty(Object o){
		if(o == null){
			return true;
		}
		if(o instanceof String && ("".equals(((String) o).trim()) || "null".equals(o))){
			return true;
		}
		if(o instanceof Integer && 0 == (Integer) o){
			return true;
		}
		if(o instanceof Double && (0 == (Double) o || ((Double) o).isNaN()) ){
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive and null-aware: two nulls match, exactly one null does not.
	 */
	public static boolean equals(String a, String b) {
		// Only one of them is null
		if((a == null) ^ (b == null)) {
			return false;
		}
		// both were null
		if(a == null && b == null) {
			return true;
		}

		// normal comparison
		return a.equalsIgnoreCase(b);
	}

	/**
	 * Prints Java's default double text, e.g. 51.5,-0.12; null gives "".
	 */
	public static String latLngToString(LatLng latLng){
		if(latLng == null){
			return "";
		}
		return latLng.latitude + "," + latLng.longitude;
	}

	/**
	 * Views without a public setEnableExcessScroll(boolean) throw inside the try, so the call
	 * silently does nothing on them.
	 */
	public static void disableSamsungExcessScroll(View v){
		try{
			Method enableExcessScroll = v.getClass().getMethod("setEnableExcessScroll", boolean.class);
			enableExcessScroll.invoke(v, false);
		}catch(SecurityException | InvocationTargetException | IllegalAccessException | IllegalArgumentException | NoSuchMethodException e){
		}
	}

	/**
	 * Null or unparseable input gives 0, indistinguishable from a real zero; parseDouble returns
	 * null instead.
	 */
	public static double parseDoubleSafely(String val){
		double d = 0;
		try{
			d = Double.parseDouble(val);
		}catch (NullPointerException | NumberFormatException e){
			//do nothing
		}
		return d;
	}

	public static Double parseDouble(String val){
		Double d;
		if(val != null){
			try{
				d = Double.parseDouble(val);
			}catch(NumberFormatException e){
				d = null;
			}
		}else{
			d = null;
		}
		return d;
	}

	/**
	 * "$" with 1234.5 gives "$1,234.50"; null price prints "0.00" and null symbol is dropped.
	 */
	public static String formatCurrency(String symbol, Double price){
		if(symbol == null){
			symbol = "";
		}
		String formatted;
		if(price == null){
			formatted = symbol + "0.00";
		}else{
			formatted = symbol + currencyFormat.format(price);
		}
		return formatted;
	}

	public static void setImageButtonEnabled(Context ctx, boolean enabled, ImageButton item, Drawable icon) {
		item.setEnabled(enabled);
		// mutate gives this drawable its own state, so the grey filter does not reach other
		// drawables from the same resource.
		Drawable newIcon = icon.mutate();
		if (enabled) {
			newIcon.setColorFilter(null);
		}
		else {
			newIcon.setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
		}
		item.setImageDrawable(newIcon);
	}

}
