/*
 * Shows geocoded customers on a Google map as clustered markers and returns the one the user
 * picks. onResume queries up to 500 customers flagged as geocoded, keeps the raw database cursor,
 * then asks the map fragment for its map. Once the map is ready, setUpMap turns each cursor row
 * into a CustomerMarker, hands the markers to a ClusterManager and places the camera. Tapping a
 * marker's info window puts that customer's id in the result intent and finishes the activity. The
 * cursor is shared by onResume, setUpMap and onPause, which closes it, and a spinner switches the
 * map type once the map exists.
 */
package com.drabelia.android.ui.jobcreator;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;

import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Customer;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;

public class SelectCustomerMapActivity extends TrackedActionBarActivity {


    /**
     * Key for the customer id. It is read from the starting intent as an int and written into the
     * result intent as the long id of the tapped marker.
     */
    public static final String EXTRA_SELECTED_CUSTOMER_ID = "extra_selected_customer_id";

    // Store the selected customer id for later...
    private int selectedCustomer = -1;

    /**
     * Null until the map fragment's async callback runs; updateMapType checks for null before
     * using it.
     */
    private GoogleMap mMap;
    private Spinner mSpinner;
    private SupportMapFragment mapFragment;
    private SelectCustomerDialogFragment.CustomerSelectedListener listener;

    private PrefsHelper prefs;
    /**
     * Raw cursor behind the ORMLite iterator: opened in onResume, read by setUpMap and closed in
     * onPause.
     */
    private Cursor customersCursor;

    public void setListener(SelectCustomerDialogFragment.CustomerSelectedListener listener) {
        this.listener = listener;
    }

    private static final String TAG = "vwork.SelectCustomerMapActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_map_activity);
        ButterKnife.bind(this);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setLogo(getResources().getDrawable(R.drawable.logo));
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.title_activity_select_customer_map);

        // ensure action bar contents are properly positioned above edge-to-edge content
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        // The root content view gets the dark primary colour and the status-bar insets, so the
        // edge-to-edge layout leaves room for the bar.
        View contentView = findViewById(android.R.id.content);
        contentView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        EdgeToEdgeHelper.applyStatusBarInsets(contentView);

        prefs = new PrefsHelper(this);

        // Pull in the id of the selected customer...
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Stays -1 when the intent has no such extra.
            selectedCustomer = getIntent().getIntExtra(EXTRA_SELECTED_CUSTOMER_ID, -1);
        }

        mSpinner = (Spinner) findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        // Each spinner pick applies the chosen map type; before the map is ready the call does
        // nothing.
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateMapType();
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
                return;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle Up navigation first
        int itemId = item.getItemId();
        // The home button closes the activity without setting a result, so the caller receives it
        // as cancelled.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume because onPause closes the cursor. The query keeps only rows whose
        // is_geocoded column is true and stops at 500 rows.
        try {
            // Make our query here...
            Dao<Customer,Long> dao = Daos.get(Customer.class);
            QueryBuilder<Customer,Long> qb = dao.queryBuilder();
            qb.where().eq("is_geocoded",true);
            qb.limit(500L);

            CloseableIterator<Customer> iterator = dao.iterator(qb.prepare());

            // The cursor is taken straight from the Android results, so setUpMap can read columns
            // by name instead of building Customer objects.
            AndroidDatabaseResults results = (AndroidDatabaseResults)iterator.getRawResults();
            customersCursor = results.getRawCursor();

            VWLog.i(TAG,"customersCursor size: %d", customersCursor.getCount());

        } catch (SQLException e) {
            // finish the activity
            finish();
            // Returning here skips the map setup, which would otherwise read a cursor this resume
            // never opened.
            return;
        }

        setUpMapIfNeeded();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Clean up.
        if (customersCursor != null && !customersCursor.isClosed()) {
            customersCursor.close();
        }
    }

    /**
     * Looks up the map fragment and requests its map on each call. The callback stores the map and
     * runs setUpMap, so the markers are rebuilt every time the activity resumes.
     */
    private void setUpMapIfNeeded() {
        // Obtain the map from the SupportMapFragment.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.customer_map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                mMap = googleMap;
                setUpMap();
            }
        });
    }

    /**
     * Maps the spinner's displayed label to a map type by comparing it with the localized strings;
     * an unknown label is only logged.
     */
    private void updateMapType() {
        // If the user has not finished setting up the map...
        if (mMap == null) return;

        String layerName = (String) mSpinner.getSelectedItem();
        if (layerName.equals(getString(R.string.normal)))
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        else if (layerName.equals(getString(R.string.hybrid)))
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        else if (layerName.equals(getString(R.string.satellite)))
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        else if (layerName.equals(getString(R.string.terrain)))
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        else
            Log.i("LDA", "Error setting layer with name " + layerName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Turns on the my-location layer when either fine or coarse location is granted; with neither
     * it returns without change. The permissions dispatcher calls it.
     */
    void enableMyLocation() {
        // Check whether the Access fine location permission is granted
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;

        } else {
            // We have permission so get the location now
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Runs once the map is ready and expects customersCursor to hold this resume's query. It
     * clears the map, rebuilds the clusters from the cursor, and wires the cluster manager to the
     * map's camera, marker and info-window events.
     */
    private void setUpMap() {

        mMap.setTrafficEnabled(prefs.isTrafficView());

        // If we know our last location, center map there
        if (prefs.getLastKnownLocation() != null) {
            // When a last location is known, the zoom-13 move below replaces this zoom-16 move.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(prefs.getLastKnownLocation(), 16.0f);
            mMap.moveCamera(cameraUpdate);
        }

        mMap.setInfoWindowAdapter(new SelectCustomerInfoWindowAdapter());

        // Encapsulate all of the points to create our bounds.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();


        // Clearing first drops the markers from an earlier resume, since each call creates a new
        // cluster manager.
        mMap.clear();
        ClusterManager<CustomerMarker> clusterManager = new ClusterManager<CustomerMarker>(this, mMap);

        boolean markersAdded = false;

        // Loop through all "geocoded" customers and add them!
        customersCursor.moveToPosition(-1); // reset the cursor

        // The starting map type comes from the satellite preference: hybrid when it is set, normal
        // otherwise.
        mMap.setMapType(prefs.isSatelliteView() ? GoogleMap.MAP_TYPE_HYBRID : GoogleMap.MAP_TYPE_NORMAL);

        // Starting from position -1, the first moveToNext lands on the first row. With no rows the
        // loop body never runs and markersAdded stays false.
        while (customersCursor.moveToNext()) {
            // Let's parse this record into a new CustomerMarker object
            CustomerMarker cm = new CustomerMarker();
            // Columns are read by name. lat and lng give the marker position, and _id becomes the
            // id returned to the caller.
            cm.lat = customersCursor.getDouble(customersCursor.getColumnIndex("lat"));
            cm.lng = customersCursor.getDouble(customersCursor.getColumnIndex("lng"));
            cm.id = customersCursor.getLong(customersCursor.getColumnIndex("_id"));
            cm.name = customersCursor.getString(customersCursor.getColumnIndex("name"));
            cm.formatted_address = customersCursor.getString(customersCursor.getColumnIndex("formatted_address"));

            boundsBuilder.include(cm.getLatLng());
            clusterManager.addItem(cm);

            markersAdded = true;
        }

        // A known last location wins over fitting the markers. For example, with a saved location
        // and 30 markers, the camera ends at that location at zoom 13 and the bounds are ignored.
        LatLng mapCenter = prefs.getLastKnownLocation();

        if (mapCenter != null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mapCenter, 13.0f);
            mMap.moveCamera(cameraUpdate);
        }
        else if (markersAdded) {
            // center the map on all the markers!
            int padding = 20; // offset from edges of the map in pixels
            // Fits every marker point into a viewport the size of the screen, 20 px in from each
            // edge. markersAdded guards this step because building bounds with no points fails.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, padding);
            mMap.moveCamera(cameraUpdate);
        }

        // The cluster manager re-clusters when the camera stops moving and receives marker and
        // info-window taps, which it passes on to its item listeners.
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);
        mMap.setOnInfoWindowClickListener(clusterManager);

        clusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<CustomerMarker>() {
            @Override
            public void onClusterItemInfoWindowClick(CustomerMarker customerMarker) {
                Intent intent = new Intent();
                // The chosen customer's id goes back to the caller with RESULT_OK, and then the
                // activity closes.
                intent.putExtra(EXTRA_SELECTED_CUSTOMER_ID,customerMarker.id);
                setResult(Activity.RESULT_OK,intent);
                finish();
            }
        });

        // The custom renderer puts each customer's name and address on its marker, so the info
        // window has a title and a snippet.
        clusterManager.setRenderer(new CustomMarkerClusterRenderer(this, mMap, clusterManager));
    }

    /**
     * The InfoWindow adapter
     */
    public class SelectCustomerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Markers with no snippet, such as a customer with a null formatted address, fall back
            // to the default contents.
            if (marker.getSnippet() == null) return null;

            LayoutInflater inflater = (LayoutInflater) SelectCustomerMapActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.map_marker_layout, null);

            TextView title = (TextView) v.findViewById(R.id.map_marker_title);
            title.setText(marker.getTitle());

            TextView snippet = (TextView) v.findViewById(R.id.map_marker_snippet);
            snippet.setText(marker.getSnippet());

            TextView hint = (TextView) v.findViewById(R.id.map_marker_hint_text);
            // The hint line tells the user that tapping the window selects this customer.
            hint.setText(getResources().getString(R.string.map_marker_hint_tap_to_use));

            return v;
        }
    }

    /**
     * A plain cluster item built for each cursor row; its position, title and snippet are read
     * from the public fields on each call.
     */
    public class CustomerMarker implements ClusterItem {
        public long id;
        public double lat;
        public double lng;
        public String name;
        public String formatted_address;

        /**
         * Gives the same point as getPosition and is used for the bounds. Both methods build a new
         * LatLng on each call.
         */
        public LatLng getLatLng() {
            return new LatLng(lat,lng);
        }

        @Override
        public LatLng getPosition() {
            return new LatLng(lat,lng);
        }

        @Override
        public String getTitle() {
            return name;
        }

        @Override
        public String getSnippet() {
            return formatted_address;
        }

        @Override
        public Float getZIndex() {
            // Every item has z-index 0.
            return 0f;
        }
    }

    /**
     * Cluster icons keep the default rendering; only single-customer markers get a title and
     * snippet here.
     */
    static class CustomMarkerClusterRenderer extends DefaultClusterRenderer<CustomerMarker> {

        @Override
        protected void onBeforeClusterRendered(Cluster<CustomerMarker> cluster, MarkerOptions markerOptions) {
            super.onBeforeClusterRendered(cluster, markerOptions);
        }

        @Override
        protected void onBeforeClusterItemRendered(CustomerMarker item, MarkerOptions markerOptions) {
            // Overrides without calling super, so the only options set for an item are the snippet
            // and title given here.
            markerOptions.snippet(item.formatted_address);
            markerOptions.title(item.name);
        }

        public CustomMarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<CustomerMarker> clusterManager) {
            super(context, map, clusterManager);

        }
    }

}
