/*
 * Lets the user pick a point on a map and returns it to the calling activity, together with an
 * address or coordinate text. A point can come from a map tap, the center button, a dragged
 * marker, a search result or a starting location passed in. Each path stores currentLocation and
 * fills address, either with formatted coordinates or with the result of a background reverse
 * geocode. The handlers share currentLocation, address and formatMode, and the background tasks'
 * completion callbacks on the main thread write to them too. The map arrives asynchronously after
 * onResume, location features wait for the permission dispatcher, and the done item or customer
 * button finish with the launch extras plus the chosen result.
 */
package com.drabelia.android.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.drabelia.android.R;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.ui.jobcreator.ChooseAddressDialogFragment;
import com.drabelia.android.util.AddressHelper;
import com.drabelia.android.util.ApiAdapterFactory;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.geocode.NominatimGeocoder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Also receives the address picked in the choose-address dialog through onAddressSelected, which
 * recenters the map and moves the marker there.
 */
public class SelectLocationActivity extends TrackedActionBarActivity
        implements ChooseAddressDialogFragment.AddressSelectedListener {

    /**
     * Null until the map fragment delivers it in onMapReady; updateMapType returns early while it
     * is still null.
     */
    private GoogleMap mMap;
    public static final String EXTRA_INITIAL_LOCATION = "initial_location";
    public static final String EXTRA_INITIAL_ADDRESS = "address";
    public static final String EXTRA_RESULT_LOCATION = "location";
    /**
     * This key is both read at launch and written into the result, so finishWithSuccess hands back
     * the same type value it received.
     */
    public static final String EXTRA_RESULT_TYPE = "type";
    public static final String EXTRA_CUSTOMER_ADDRESS = "customer_address";
    /**
     * Last point chosen by tap, center button, search, drag or initial location; the radio
     * listener and GeocodeTask's fallback both reformat from it.
     */
    private LatLng currentLocation;
    /**
     * Text returned with the chosen point: it starts as the address extra, then becomes either a
     * coordinate string or a geocoded address, and checkFormatMode reads it to decide which radio
     * button is checked.
     */
    private String address;
    private LocationAttributes initialLocation;
    /**
     * Keeps "step" only when the activity is launched with no extras at all; otherwise it takes
     * the type extra's value, which is null if that key is absent.
     */
    private String type = "step";
    private LocationAttributes customerLocation;
    /**
     * Kept so the result intent can carry back every extra the activity was launched with.
     */
    private Bundle launchBundle;
    public static final String EXTRA_RESULT_CUSTOM_FIELD_UUID = "custom_field_uuid";
    private String customFieldUUID;
    
    private TextView geocodedAddressView;
    private RadioGroup locationSwitch;

    private Button selectLocationButton;
    private Button selectCustomerLocationButton;
    private Button selectTurnDirectionsButton;
    /**
     * Network country code from the telephony service, wrapped in userLocale below and given to
     * both geocoding tasks.
     */
    private String countryCodeValue;
    private Locale userLocale;
    /**
     * Either "Address" or "Lat/Lng"; decides whether a newly chosen point is shown as coordinates
     * or reverse geocoded.
     */
    private String formatMode = "Address";
    /**
     * Contains the current marker - move to center and then drag to choose location.
     */
    private Marker locationMarker = null;
    /**
     * Map layer chooser; updateMapType matches its selected text against string resources.
     */
    private Spinner mSpinner;

    @SuppressLint("MissingPermission")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);

        //EdgeToEdge
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mActionBarToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            getSupportActionBar().setTitle(R.string.app_name);
        }
        EdgeToEdgeHelper.tintStatusBarArea(findViewById(R.id.appbar), this);

        // Input extras are read once; each field takes its extra's value, so a missing key leaves
        // that field null.
        Bundle extras = getIntent().getExtras();
        launchBundle = extras;
        if (extras != null) {
            address = extras.getString(EXTRA_INITIAL_ADDRESS);
            initialLocation = extras.getParcelable(EXTRA_INITIAL_LOCATION);
            type = extras.getString(EXTRA_RESULT_TYPE);
            customFieldUUID=extras.getString(EXTRA_RESULT_CUSTOM_FIELD_UUID);
            customerLocation = extras.getParcelable(EXTRA_CUSTOMER_ADDRESS);
        }
        geocodedAddressView = findViewById(R.id.select_location_geocoded_address);
        // Starts empty until a point is chosen.
        geocodedAddressView.setText("");

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        countryCodeValue = telephonyManager.getNetworkCountryIso();
        userLocale = new Locale(countryCodeValue);

        locationSwitch = findViewById(R.id.location_switch);
        // Runs before the radio listener is attached below, so checking a button here from the
        // address extra only sets formatMode and starts no geocoding.
        checkFormatMode();

        // Switching modes reformats the current point at once: Lat/Lng writes coordinates
        // synchronously, while Address starts a GeocodeTask whose callback replaces the text
        // later.
        locationSwitch.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.radio_address) {
                    formatMode = "Address";
                } else if (checkedId == R.id.radio_lat_lng) {
                    formatMode = "Lat/Lng";
                }
                if (currentLocation != null) {
                    if (formatMode.equals("Lat/Lng")) {
                        // Locale.US keeps a dot as decimal separator, so 48.8566, 2.3522 becomes
                        // "48.856600, 2.352200", a form isLatLngFormat recognizes later.
                        String latLng = String.format(
                                Locale.US, "%f, %f",
                                currentLocation.latitude, currentLocation.longitude
                        );
                        geocodedAddressView.setText(latLng);
                        address = latLng;
                    } else if (formatMode.equals("Address")) {
                        new GeocodeTask().execute(currentLocation);
                    }
                }
            }
        });

        selectLocationButton = findViewById(R.id.menu_select_location);
        selectLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks whatever point is under the map center, as an alternative to tapping.
                final LatLng target = mMap.getCameraPosition().target;
                placeMarkerAt(target);
            }
        });

        selectCustomerLocationButton = findViewById(R.id.menu_select_customer_location);
        // The shortcut shows only when the caller passed a customer location; tapping it returns
        // that location unchanged, without any map selection.
        if (customerLocation == null) {
            selectCustomerLocationButton.setVisibility(View.GONE);
        }
        selectCustomerLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithSuccess(RESULT_OK, customerLocation);
            }
        });

        selectTurnDirectionsButton = findViewById(R.id.menu_select_turn_directions);
        selectTurnDirectionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapOptions();
            }
        });

        mSpinner = findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> mapTypeXML =
                ArrayAdapter.createFromResource(
                        this, R.array.layers_array, android.R.layout.simple_spinner_item);
        mapTypeXML.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(mapTypeXML);
        // Every selection reapplies the layer; before the map is ready the call does nothing, and
        // onMapReady applies the current selection then.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                updateMapType();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher either runs setupMyLocation or shows the permission-denied message,
        // depending on the grant results.
        SelectLocationActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu_select_location, menu);
        final MenuItem searchItem = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The search item is hidden when no geocoder is available, though its listener is still
        // attached.
        if (!ApiAdapterFactory.getApiAdapter().isGeocoderPresent()) {
            searchItem.setVisible(false);
        }
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // The visible region is passed to the search only when the map exists; otherwise
                // bounds stay null.
                LatLngBounds bounds = null;
                if (mMap != null) {
                    bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
                }
                new SearchTask(bounds).execute(query);
                // collapseActionView must be called to clear focus..
                MenuItemCompat.collapseActionView(searchItem);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the default behavior; a search runs only on
                // submit.
                return false;
            }

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handles menu clicks
        if (item.getItemId() == R.id.menu_select_location_done) {
            // Without a marker the activity closes with no result set, so the caller sees the
            // default canceled result; with one it returns the marker's position and the current
            // address text.
            if (locationMarker != null) {
                finishWithSuccess(locationMarker.getPosition(), address);
            } else {
                finish();
            }
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * On resume, initialize the map if necessary.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        setUpMapIfNeeded();
    }

    /**
     * Places the marker at the given location, or moves it there if it already exists.
     * Then shows the location as coordinates or reverse geocodes it.
     */
    private void placeMarkerAt(LatLng latLng) {
        // A null point is ignored.
        if (latLng != null) {
            currentLocation = latLng;
            // The first call creates a draggable marker and later calls move that same one, so
            // there is at most one marker.
            if (locationMarker == null) {
                MarkerOptions marker = new MarkerOptions().draggable(true);
                marker.position(latLng);
                locationMarker = mMap.addMarker(marker);
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            } else {
                locationMarker.setPosition(latLng);
                mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
            }
            // The mode is derived from the previous address text before the new text is written,
            // so earlier coordinate-looking text keeps Lat/Lng mode.
            checkFormatMode();
            if (formatMode.equals("Lat/Lng")) {
                String latLngString = String.format(
                        Locale.US, "%f, %f",
                        latLng.latitude, latLng.longitude
                );
                geocodedAddressView.setText(latLngString);
                address = latLngString;
            } else if (formatMode.equals("Address")) {
                // The old address stays shown and stored until the background lookup completes and
                // replaces it.
                new GeocodeTask().execute(latLng);
            }
        }
    }

    private void showLocations(List<Address> locations) {
        ArrayList<Address> addresses;
        // The dialog factory takes an ArrayList, so any other list type is copied first.
        if (!(locations instanceof ArrayList)) {
            addresses = new ArrayList<>(locations);
        } else {
            addresses = (ArrayList<Address>) locations;
        }
        ChooseAddressDialogFragment addressDialogFragment =
                ChooseAddressDialogFragment.newInstance(addresses);
        addressDialogFragment.setOnAddressSelectedListener(this);
        addressDialogFragment.show(getSupportFragmentManager(), "choose_address");
    }

    /**
     * Obtains the map asynchronously if it has not been obtained yet, then sets up
     * the map type, the location layer and the click and drag listeners.
     */
    private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public void onMapReady(@NonNull GoogleMap googleMap) {
                            // From here on mMap is non-null; the layer is applied first, and
                            // location setup then waits on the permission check.
                            mMap = googleMap;
                            updateMapType();
                            SelectLocationActivityPermissionsDispatcher.setupMyLocationWithPermissionCheck(SelectLocationActivity.this);

                            // Taps place or move the marker; together with the drag listener
                            // below, these are the map's own ways to choose a point.
                            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                                @Override
                                public void onMapClick(LatLng latLng) {
                                    placeMarkerAt(latLng);
                                }
                            });
                            mMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                                @Override
                                public void onMarkerDragStart(Marker marker) {}

                                @Override
                                public void onMarkerDrag(Marker marker) {}

                                // Only the end of a drag matters; the new position is formatted
                                // with the mode already selected, without rechecking it from the
                                // text.
                                @Override
                                public void onMarkerDragEnd(Marker marker) {
                                    currentLocation = marker.getPosition();
                                    if (formatMode.equals("Lat/Lng")) {
                                        String latLngString = String.format(
                                                Locale.US, "%f, %f",
                                                marker.getPosition().latitude, marker.getPosition().longitude
                                        );
                                        geocodedAddressView.setText(latLngString);
                                        address = latLngString;
                                    } else if (formatMode.equals("Address")) {
                                        new GeocodeTask().execute(marker.getPosition());
                                    }
                                }
                            });
                        }
                    });
        }
    }

    private void updateMapType() {
        if (null == mMap) {
            return;
        }
        // Matching uses the displayed text against string resources, so the spinner array and
        // those strings must agree; any other text falls back to the normal map.
        String layerName = (String) mSpinner.getSelectedItem();

        if (layerName.equals(getString(R.string.normal))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (layerName.equals(getString(R.string.hybrid))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (layerName.equals(getString(R.string.satellite))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (layerName.equals(getString(R.string.terrain))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        }
    }

    /**
     * Called by the dispatcher when the location permission request is refused.
     */
    public void showPermissionDeniedMessage() {
        Snackbar.make(geocodedAddressView, R.string.select_location_permission_denied, Snackbar.LENGTH_LONG).show();
    }

    @SuppressLint("MissingPermission")
    void setupMyLocation() {
        // Reached only through the dispatcher after the permissions are confirmed, which is why
        // the missing-permission lint warning is suppressed.
        mMap.setMyLocationEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // A starting location from the caller wins: the camera jumps there at zoom 14, or the
        // map's maximum if lower, and a marker is placed, which also fills the address text.
        if (initialLocation != null && initialLocation.getLocation() != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation.getLocation(),
                    Math.min(14, mMap.getMaxZoomLevel())));
            placeMarkerAt(initialLocation.getLocation());
            return;
        }
        // get the last known location
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location location = null;
        // Otherwise the last known fix is tried from the GPS provider, then network, then passive,
        // taking the first provider that is enabled and has one. This only moves the camera, at
        // zoom 13 or the maximum if lower; no marker is placed.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        if (location != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(
                    location.getLatitude(), location.getLongitude()),
                    Math.min(13, mMap.getMaxZoomLevel())));
        }
    }

    /**
     * Wraps the point and its text into a LocationAttributes for the result.
     */
    private void finishWithSuccess(LatLng latLng, String address) {
        LocationAttributes locAttr = new LocationAttributes();
        locAttr.setLocation(latLng);
        locAttr.setAddress(address);
        finishWithSuccess(RESULT_OK, locAttr);
    }

    private void finishWithSuccess(int RESULT_TYPE, LocationAttributes locAttr) {
        Intent intent = new Intent();
        // Launch extras go in first so the result keys written after them replace any same-named
        // input; for example, the type read at launch is written back under the same key.
        if (launchBundle != null) {
            intent.putExtras(launchBundle);
        }
        intent.putExtra(EXTRA_RESULT_LOCATION, locAttr);
        intent.putExtra(EXTRA_RESULT_TYPE, type);
        intent.putExtra(EXTRA_RESULT_CUSTOM_FIELD_UUID,customFieldUUID);
        // The result code comes from the parameter; both callers pass RESULT_OK.
        setResult(RESULT_TYPE, intent);
        finish();
    }

    /**
     * center the map with this location, and place a marker on it
     *
     * @param loc the location to move to
     */
    public void moveToLocation(LatLng loc) {
        placeMarkerAt(loc);
        // placeMarkerAt already animates to the point; this second animation also zooms to 14, or
        // the map's maximum if lower.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(loc,
                Math.min(14, mMap.getMaxZoomLevel())));
    }

    @Override
    public void onAddressSelected(Address address) {
        // Picks from the multi-result search dialog arrive here.
        moveToLocation(new LatLng(address.getLatitude(), address.getLongitude()));
    }


    /**
     * Selects the format mode and radio button matching the current address text
     */
    private void checkFormatMode() {
        // A null address leaves both the radio button and formatMode as they are.
        if (address != null){
            if (isLatLngFormat(address)){
                locationSwitch.check(R.id.radio_lat_lng);
                formatMode="Lat/Lng";
            } else {
                locationSwitch.check(R.id.radio_address);
                formatMode="Address";
            }
        }
    }

    /**
     * Accepts "lat, lng" with an optional sign, optional space after the comma and surrounding
     * whitespace. Latitude may be 0 to 89 with any decimals or 90 with only zeros; longitude may
     * be 0 to 179 with decimals or 180 with only zeros. For example "-33.5,151.2" matches, while
     * "90.5, 10" and "45, 180.1" do not.
     */
    private static boolean isLatLngFormat(String text) {
        if (text == null || text.trim().isEmpty()) return false;

        String pattern =
                "^\\s*([-+]?([1-8]?\\d(\\.\\d+)?|90(\\.0+)?)),\\s*" +
                        "([-+]?(1[0-7]\\d(\\.\\d+)?|\\d{1,2}(\\.\\d+)?|180(\\.0+)?))\\s*$";

        Matcher m = Pattern.compile(pattern).matcher(text.trim());
        if (!m.matches()) return false;

        try {
            // Group 1 is the whole latitude and group 5 the whole longitude, because groups 2 to 4
            // sit inside group 1; the range check repeats limits the pattern already enforces.
            double lat = Double.parseDouble(m.group(1)); // Latitude
            double lon = Double.parseDouble(m.group(5)); // Longitude
            return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * An AsyncTask class for accessing the GeoCoding Web Service
     */
    public class GeocodeTask extends AsyncTask<LatLng, Integer, String> {

        @Override
        protected String doInBackground(LatLng... point) {
            // Runs off the main thread; only the first match for the point is formatted into text.
            List<Address> addresses = new NominatimGeocoder(userLocale, "drabeLia").getFromLocation(point[0].latitude, point[0].longitude);
            if (addresses != null && addresses.size() > 0) {
                return AddressHelper.formattedAddress(addresses.get(0));
            } else {
                return null;
            }
        }

        @Override
        public void onPostExecute(String name) {
            // Without a name, address becomes the point's US-formatted coordinates; with no point
            // at all only the view is cleared and address keeps its previous value.
            if (name != null) {
                address = name;
                geocodedAddressView.setText(address);
            } else if (currentLocation != null) {
                address = String.format(Locale.US, "%f, %f",
                        currentLocation.latitude, currentLocation.longitude
                );
                geocodedAddressView.setText(address);
            } else {
                geocodedAddressView.setText("");
            }

        }
    }

    /**
     * An AsyncTask class for accessing the Nominatim Geo-coding Web Service
     */
    public class SearchTask extends AsyncTask<Object, Integer, List<Address>> {

        /**
         * Visible map area at submit time, or null if the map was not ready.
         */
        private final LatLngBounds bounds;

        public SearchTask(LatLngBounds bounds) {
            this.bounds = bounds;
        }

        @Override
        protected List<Address> doInBackground(Object... search) {
            // The query is the first argument; the visible bounds, when known, are passed along
            // with it.
            return new NominatimGeocoder(userLocale, "drabeLia").getFromLocationName((String) search[0], null, bounds);
        }

        @Override
        public void onPostExecute(List<Address> addresses) {
            // No results show a message, one result is marked directly, and several open the
            // choose-address dialog, whose pick returns through onAddressSelected.
            if (addresses == null || addresses.size() == 0) {
                Snackbar.make(geocodedAddressView, R.string.error_no_location_available,
                        Snackbar.LENGTH_LONG).show();
            } else {
                if (addresses.size() == 1) {
                    moveToLocation(new LatLng(
                            addresses.get(0).getLatitude(),
                            addresses.get(0).getLongitude()
                    ));
                } else {
                    showLocations(addresses);
                }
            }
        }
    }

    /*Method to Launch map options in a bottom sheet*/
    private void showMapOptions() {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
        View bottomSheetView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_layout, null);
        bottomSheetDialog.setContentView(bottomSheetView);

        TextView option1 = bottomSheetView.findViewById(R.id.option1);
        TextView option2 = bottomSheetView.findViewById(R.id.option2);
        TextView option3 = bottomSheetView.findViewById(R.id.option3);
        TextView cancelButton = bottomSheetView.findViewById(R.id.cancel_button);

        // Each option acts on the map center rather than the marker, and closes the sheet only
        // when the center is known.
        option1.setOnClickListener(v -> {
            LatLng centerCoordinate = mMap.getCameraPosition().target;
            if (centerCoordinate != null) {
                String coordinate = String.format(Locale.US, "%f,%f",
                        centerCoordinate.latitude, centerCoordinate.longitude);
                // For center 51.5, -0.12 this gives
                // "geo:51.500000,-0.120000?q=51.500000,-0.120000"; the intent is limited to one
                // maps package and checked with resolveActivity before starting, where the other
                // two options catch the exception instead.
                String uri = String.format("geo:%s?q=%s", coordinate, coordinate);
                Intent googleMapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                googleMapIntent.setPackage("com.google.android.apps.maps");
                PackageManager packageManager = this.getPackageManager();
                if (googleMapIntent.resolveActivity(packageManager) != null) {
                    startActivity(googleMapIntent);
                } else {
                    Toast.makeText(SelectLocationActivity.this, "Google maps app unavailable", Toast.LENGTH_LONG).show();
                }
                bottomSheetDialog.dismiss();
            }
        });

        option2.setOnClickListener(v -> {
            LatLng centerCoordinate = mMap.getCameraPosition().target;
            if (centerCoordinate != null) {
                String coordinate = String.format(Locale.US, "%f,%f",
                        centerCoordinate.latitude, centerCoordinate.longitude);
                // Same coordinate string in a link with zoom 10; if no app can handle it, the
                // exception is caught and a toast is shown.
                String uri = String.format("https://waze.com/ul?ll=%s&z=10", coordinate);
                Intent wazeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    startActivity(wazeIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SelectLocationActivity.this, "Waze maps app unavailable", Toast.LENGTH_LONG).show();
                }
                bottomSheetDialog.dismiss();
            }
        });

        option3.setOnClickListener(v -> {
            LatLng centerCoordinate = mMap.getCameraPosition().target;
            if (centerCoordinate != null) {
                String lng = (centerCoordinate.longitude == 0) ? "" :
                        String.format(Locale.US, "%f", centerCoordinate.longitude);
                String lat = (centerCoordinate.latitude == 0) ? "" :
                        String.format(Locale.US, "%f", centerCoordinate.latitude);
                String uri = "com.sygic.aura://coordinate|" + lng + "|" + lat + "|drive";
                Intent sygicIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                try {
                    startActivity(sygicIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(SelectLocationActivity.this, "Sygic maps app unavailable", Toast.LENGTH_LONG).show();
                }
                bottomSheetDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(v -> bottomSheetDialog.dismiss());

        bottomSheetDialog.show();
    }
}
