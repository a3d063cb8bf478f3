package com.drabelia.android.util.geocode;

import android.location.Address;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLngBounds;
import com.drabelia.android.util.VWLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Client for a Nominatim-style geocoding service: GET {base}/search?format=json&q=... for a
 * search and GET {base}/reverse?format=json&lat=..&lon=.. for a reverse lookup, each answered
 * with JSON that is turned into android.location.Address objects.
 * <p>
 * The base address comes from the system property {@value #BASE_URL_PROPERTY} and defaults to the
 * public OpenStreetMap service, so a run can point it at a local stand-in. Calls block on the
 * network, so they must run off the main thread. Every failure is logged and answered with null.
 */
public class NominatimGeocoder {
    private static final String TAG = "NominatimGeocoder";

    public static final String BASE_URL_PROPERTY = "drabelia.geocoder.url";
    public static final String DEFAULT_BASE_URL = "https://nominatim.openstreetmap.org";

    private static final int DEFAULT_MAX_RESULTS = 10;
    private static final int TIMEOUT_MS = 15000;

    private final Locale locale;
    private final String userAgent;

    public NominatimGeocoder(Locale locale, String userAgent) {
        this.locale = locale != null ? locale : Locale.getDefault();
        this.userAgent = userAgent;
    }

    /**
     * Reverse geocodes one point. The list holds at most one address; null when nothing was found
     * or the request failed.
     */
    public List<Address> getFromLocation(double latitude, double longitude) {
        Uri.Builder uri = baseUri().appendPath("reverse")
                .appendQueryParameter("format", "json")
                .appendQueryParameter("addressdetails", "1")
                .appendQueryParameter("lat", Double.toString(latitude))
                .appendQueryParameter("lon", Double.toString(longitude));
        addLanguage(uri);

        String body = get(uri.build().toString());
        if (body == null) {
            return null;
        }
        try {
            JSONObject result = new JSONObject(body);
            // Nominatim answers a point with nothing near it with {"error": "..."}.
            if (result.has("error")) {
                VWLog.i(TAG, "Reverse geocode found nothing: " + result.optString("error"));
                return null;
            }
            List<Address> addresses = new ArrayList<>(1);
            addresses.add(toAddress(result));
            return addresses;
        } catch (JSONException e) {
            VWLog.e(TAG, "Unreadable reverse geocode reply", e);
            return null;
        }
    }

    /**
     * Searches for an address or place name. Results inside the bounds (when given) are preferred,
     * not required. Null when the request failed; an empty list when nothing matched.
     *
     * @param maxResults at most this many results; null for the default of 10
     */
    public List<Address> getFromLocationName(String query, Integer maxResults, LatLngBounds bounds) {
        if (query == null || query.trim().isEmpty()) {
            return null;
        }
        Uri.Builder uri = baseUri().appendPath("search")
                .appendQueryParameter("format", "json")
                .appendQueryParameter("addressdetails", "1")
                .appendQueryParameter("q", query.trim())
                .appendQueryParameter("limit", Integer.toString(maxResults != null ? maxResults : DEFAULT_MAX_RESULTS));
        if (bounds != null) {
            // viewbox is left,top,right,bottom: west longitude, north latitude, east longitude,
            // south latitude.
            uri.appendQueryParameter("viewbox", String.format(Locale.US, "%f,%f,%f,%f",
                    bounds.southwest.longitude, bounds.northeast.latitude,
                    bounds.northeast.longitude, bounds.southwest.latitude));
        }
        addLanguage(uri);

        String body = get(uri.build().toString());
        if (body == null) {
            return null;
        }
        try {
            JSONArray results = new JSONArray(body);
            List<Address> addresses = new ArrayList<>(results.length());
            for (int i = 0; i < results.length(); i++) {
                addresses.add(toAddress(results.getJSONObject(i)));
            }
            return addresses;
        } catch (JSONException e) {
            VWLog.e(TAG, "Unreadable search reply", e);
            return null;
        }
    }

    private Uri.Builder baseUri() {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return Uri.parse(base).buildUpon();
    }

    private void addLanguage(Uri.Builder uri) {
        if (!locale.getLanguage().isEmpty()) {
            uri.appendQueryParameter("accept-language", locale.getLanguage());
        }
    }

    /**
     * One result object: "lat"/"lon" (as text), "display_name", and with addressdetails an
     * "address" object holding house_number, road, suburb, city/town/village, state, postcode,
     * country and country_code.
     */
    private Address toAddress(JSONObject result) throws JSONException {
        Address address = new Address(locale);
        address.setLatitude(Double.parseDouble(result.getString("lat")));
        address.setLongitude(Double.parseDouble(result.getString("lon")));
        String displayName = result.optString("display_name", null);
        if (displayName != null) {
            address.setAddressLine(0, displayName);
        }

        JSONObject parts = result.optJSONObject("address");
        if (parts != null) {
            address.setSubThoroughfare(parts.optString("house_number", null));
            address.setThoroughfare(parts.optString("road", null));
            address.setSubLocality(parts.optString("suburb", null));
            String locality = parts.optString("city", null);
            if (locality == null) {
                locality = parts.optString("town", null);
            }
            if (locality == null) {
                locality = parts.optString("village", null);
            }
            address.setLocality(locality);
            address.setAdminArea(parts.optString("state", null));
            address.setPostalCode(parts.optString("postcode", null));
            address.setCountryName(parts.optString("country", null));
            String countryCode = parts.optString("country_code", null);
            if (countryCode != null) {
                address.setCountryCode(countryCode.toUpperCase(Locale.US));
            }
        }
        String name = result.optString("name", null);
        address.setFeatureName(name != null && !name.isEmpty() ? name : displayName);
        return address;
    }

    private String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // The public service refuses requests that do not identify the application.
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            connection.setRequestProperty("Accept", "application/json");

            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                VWLog.i(TAG, "Geocoder answered HTTP " + status + " for " + url);
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            VWLog.e(TAG, "Geocoder request failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
