/*
 * Shows a job's steps on a Google map tab and lets the user act on a selected step. Each step with
 * a location becomes a marker with a status icon, and consecutive markers are joined by outlined
 * lines. Tapping a marker slides in a custom info panel with previous/next, navigation and a menu
 * of external map actions. The host activity, cast to TabbedJobParent, supplies the job in
 * onCreate and again on update(), and the steps are copied into a local list. The map arrives
 * asynchronously: setUpMapIfNeeded calls itself again once mMap is set, then configures the map,
 * draws overlays, sets the zoom and enables my-location, in that order.
 */
package com.drabelia.android.ui.jobdetail;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.snackbar.Snackbar;
import com.drabelia.android.R;
import com.drabelia.android.launcher.NavigationLauncher;
import com.drabelia.android.launcher.StreetViewLauncher;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.Step;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.ui.PopupMenuProxy;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapTabFragment extends BaseFragment implements GoogleMap.OnCameraChangeListener, TabbedJobChild {

    /**
     * Padding in density-independent units; centerSteps multiplies it by display density, so 60 at
     * density 2.0 gives 120 pixels around the fitted bounds.
     */
    private static final float MAP_STEPS_PADDING = 60;
    /**
     * Zoom used when a single point is centered and when setUpMap jumps to the last known
     * location.
     */
    private static final float MAP_INITIAL_ZOOM = 16;
    private GoogleMap mMap;
    private ArrayList<Step> steps;
    private Job activeJob;
    /**
     * Filled by populateOverlays for every located step; markerClicked uses it to find the step
     * behind a tapped marker. A new map replaces it on each redraw.
     */
    private Map<Marker, Step> markerStepMap;
    /**
     * Built from markerStepMap after the markers are added; setupStepNavigationButton uses it to
     * turn a neighbouring step back into its marker.
     */
    private Map<Step, Marker> markerStepReverseMap;

    /**
     * Extra azure marker drawn over the selected step. It is not in markerStepMap; a map tap or a
     * new selection removes it, and populateOverlays nulls it because mMap.clear() has already
     * removed it.
     */
    private Marker currentStepMarker;
    /**
     * Step marker whose details the info panel currently shows; null when no selection is active.
     */
    private Marker currentlyShowingInfoMarker;

    private Spinner mSpinner;

    private PrefsHelper prefs;

    /**
     * Assigned in onAttach by casting the context; onCreate reads the job from it, relying on
     * onAttach having run first.
     */
    private TabbedJobParent parent;

    /**
     * Dark line drawn on top of the wider white outline in drawLines.
     */
    private static final int MAP_ARROW_STROKE = android.graphics.Color.rgb(75, 75, 75);
    private static final int MAP_ARROW_OUTLINE = android.graphics.Color.WHITE;

    @BindView(R.id.map)
    MapView mapView;

    @BindView(R.id.map_button_center_steps)
    ImageButton btnCenterSteps;

    @BindView(R.id.map_button_toggle_traffic)
    ImageButton btnToggleTraffic;

    @BindView(R.id.map_info_window)
    ViewGroup mapInfoWindow;

    @BindView(R.id.map_info_window_title)
    TextView mapInfoWindowTitle;

    @BindView(R.id.map_info_window_snippet)
    TextView mapInfoWindowSnippet;

    @BindView(R.id.map_info_window_menu_button)
    ImageButton mapInfoWindowMenuButton;

    @BindView(R.id.map_info_window_next_button)
    ImageButton mapInfoWindowNextButton;

    @BindView(R.id.map_info_window_prev_button)
    ImageButton mapInfoWindowPrevButton;

    @BindView(R.id.map_info_window_nav_button)
    Button mapInfoWindowNavButton;

    public MapTabFragment() {
    }

    /**
     * The job id goes into the arguments bundle, which the framework restores when the fragment is
     * re-created.
     */
    public static MapTabFragment newInstance(long jobId) {
        Bundle args = new Bundle();
        Arguments.putJobIds(args, jobId);
        MapTabFragment fragment = new MapTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-reads the job from the host and redraws; does nothing while detached. If the job or its
     * steps are null, the existing steps and overlays stay. Before the map is ready,
     * populateOverlays returns early, so only the step list is refreshed.
     */
    public void update() {
        if (getActivity() == null) {
            return;
        }
        // in case data has refreshed in the host activity
        activeJob = ((TabbedJobParent) getActivity()).getJob();
        if (activeJob != null && activeJob.steps != null) {
            // A new list is built so later index lookups in markerClicked work on this fragment's
            // own list.
            steps = new ArrayList<>(activeJob.steps);
            populateOverlays();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = new PrefsHelper(getActivity());

        setHasOptionsMenu(false);

        // parent comes from onAttach, which the fragment lifecycle runs before onCreate.
        activeJob = parent.getJob();
        if (activeJob != null && activeJob.steps != null) {
            steps = new ArrayList<>(activeJob.steps);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.map_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // MapView needs its lifecycle forwarded; the other calls are passed on in the overrides
        // below. Resetting mMap makes setUpMapIfNeeded request a map for this new view.
        mapView.onCreate(savedInstanceState);
        mMap = null;

        btnCenterSteps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A short press fits only the steps; a long press also includes the device
                // location when known.
                centerSteps(false, true);
            }
        });

        btnCenterSteps.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                centerSteps(true, true);
                return true;
            }
        });

        btnToggleTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap != null) {
                    toggleTraffic();
                }
            }
        });


        // Kept hidden until the first marker tap; afterwards it is slid up and down rather than
        // hidden.
        mapInfoWindow.setVisibility(View.GONE);


        // Each selection change calls updateMapType, which maps the label to a map type by
        // comparing it with string resources.
        mSpinner = (Spinner) getView().findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array
                .layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long
                    id) {
                updateMapType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        // Every resume with a ready map reruns the full setup, redrawing overlays and resetting
        // the camera.
        setUpMapIfNeeded();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    /**
     * First call with no map: requests it asynchronously, and the callback stores it and re-enters
     * to take the else branch. Overlays are drawn before setupInitialZoom so the zoom uses the
     * current steps.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    mMap = googleMap;
                    setUpMapIfNeeded(); // run again
                }
            });
        } else { // have a valid mMap
            setUpMap();
            populateOverlays();
            setupInitialZoom();
            enableMyLocation();
        }
    }

    /**
     * Returns early until the map is ready; a label matching none of the four strings only logs.
     */
    private void updateMapType() {
        if (mMap == null) return;
        String item = (String) mSpinner.getSelectedItem();

        if (item.equals(getString(R.string.normal))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (item.equals(getString(R.string.hybrid))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (item.equals(getString(R.string.satellite))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (item.equals(getString(R.string.terrain))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            Log.i("LDA", "Error setting layer with name " + item);
        }
    }

    /**
     * Traffic comes from the stored preference. The camera first jumps to the last known location
     * at zoom 16; setupInitialZoom, called right after in setUpMapIfNeeded, may move it again.
     */
    private void setUpMap() {
        MapsInitializer.initialize(getActivity());
        mMap.setTrafficEnabled(prefs.isTrafficView());
        mMap.setOnCameraChangeListener(this);
        if (prefs.getLastKnownLocation() != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(prefs.getLastKnownLocation(), MAP_INITIAL_ZOOM));
        }
        mMap.setOnMapClickListener(new HidePopupOnMapClickListener());
        mMap.setOnMarkerClickListener(new ShowPopupOnClickListener());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Turns on the my-location layer if either location permission is granted; this method
     * requests neither.
     */
    void enableMyLocation() {
        if (mMap == null) return;
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Flips the persisted preference before applying it, so setUpMap restores the same setting on
     * the next setup.
     */
    public void toggleTraffic() {
        if (mMap == null) return;
        prefs.setMapTrafficView(!prefs.isTrafficView());
        mMap.setTrafficEnabled(prefs.isTrafficView());
    }

    /**
     * Collects every located step into bounds and optionally the device location, counting points.
     * With one point it centers at zoom 16, with none it shows a toast, and with two or more it
     * fits the bounds. For example, a single located step and no device location gives int_points
     * 1 and centers on that step.
     */
    public void centerSteps(boolean includeMyLocation, boolean animate) {
        if (mMap == null) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        int int_points = 0;
        boolean success = false;
        LatLng lastPoint = null;
        // A null step list is treated as empty.
        for (Step step : steps != null ? steps : new ArrayList<Step>()) {
            if (step.hasLocation()) {
                builder.include(step.getLatLng());
                int_points++;
                success = true;
                lastPoint = step.getLatLng();
            }
        }
        // get users myLocation if we want to include it
        if (mMap.isMyLocationEnabled()) {
            Location myLocation = mMap.getMyLocation();
            if (myLocation != null && includeMyLocation) {
                lastPoint = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
                builder.include(lastPoint);
                int_points += 1;
                success = true;
            }
        }
        // Bounds built from one point have no extent, so a fixed zoom is used instead.
        if (int_points == 1) { // we need 2 or more points
            if (animate) { // no bounds - center and zoom
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, MAP_INITIAL_ZOOM));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastPoint, MAP_INITIAL_ZOOM));
            }
        } else if (!success) { // no locations!
            Toast.makeText(getActivity(), getResources().getString(R.string.map_no_locations),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The fit uses two thirds of the screen width, with integer division done first: a
            // 1080-pixel-wide screen gives 1080 / 3 * 2 = 720. Full screen height and the scaled
            // padding are passed alongside.
            LatLngBounds bounds = builder.build();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int smallestDimension = (int) (MAP_STEPS_PADDING * displayMetrics.density);
            if (animate) {
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        displayMetrics.widthPixels / 3 * 2,
                        displayMetrics.heightPixels,
                        smallestDimension));
            } else {
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds,
                        displayMetrics.widthPixels / 3 * 2,
                        displayMetrics.heightPixels,
                        smallestDimension));
            }
        }
    }

    /**
     * Located steps take precedence: the camera fits them without animation. Otherwise the stored
     * last location is used at zoom 6, wider than the zoom 16 used in setUpMap. With neither, the
     * camera stays where setUpMap left it.
     */
    private void setupInitialZoom() {
        if (mMap == null) {
            return;
        }
        MapsInitializer.initialize(getActivity());
        LatLng lastLatLng = prefs.getLastKnownLocation();

        if (stepsHaveLocation()) {
            centerSteps(false, false);
            return;
        }

        // no step locations: fall back to the stored last location
        if (lastLatLng != null) {
            CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(lastLatLng, 6);
            mMap.moveCamera(cu);
        }
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        parent = (TabbedJobParent) activity;
    }

    /**
     * The parameter shadows the steps field. Each consecutive pair gets a 6-wide white line and
     * then a 4-wide dark line on top, giving an outlined look. n points give n-1 segments and
     * 2(n-1) polylines; fewer than two points draw nothing.
     */
    private void drawLines(List<LatLng> steps) {
        // add in the lines for arrows

        for (int i = 0; i < steps.size() - 1; i++) {
            PolylineOptions polylineOptions = new PolylineOptions().add(steps.get(i)).add
                    (steps.get(i + 1));
            // The same options object is reused; setting color and width before each addPolyline
            // gives the two layers different styles.
            mMap.addPolyline(polylineOptions.color(MAP_ARROW_OUTLINE).width(6));
            mMap.addPolyline(polylineOptions.color(MAP_ARROW_STROKE).width(4));
        }
    }

    /**
     * mMap.clear() removes all markers, lines and the highlight marker, so the selection
     * references are nulled and the panel hidden to match. Titles are 1-based, so a step with
     * order 2 named "Depot" reads "3. Depot", and the snippet is the formatted address.
     */
    public void populateOverlays() {
        if (mMap == null || steps == null) {
            return;
        }
        mMap.clear();
        currentStepMarker = null;
        currentlyShowingInfoMarker = null;
        mapInfoWindow.setVisibility(View.GONE);
        List<LatLng> stepLocations = new ArrayList<>();
        markerStepMap = new HashMap<>(steps.size());
        markerStepReverseMap = new HashMap<>(steps.size());
        for (Step step : steps) {
            if (step.hasLocation()) {
                LatLng loc = step.getLatLng();
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(loc)
                        .anchor(0.5f, 0.5f)
                        .icon(getStepIcon(step))
                        .title(String.format("%d. %s", step.order + 1, step.name))
                        .snippet(step.formatted_address));
                markerStepMap.put(marker, step);
                stepLocations.add(loc);
            }
        }
        // The reverse map is filled from the finished forward map, so both hold exactly the same
        // pairs.
        for (Map.Entry<Marker, Step> markerStepEntry : markerStepMap.entrySet()) {
            markerStepReverseMap.put(markerStepEntry.getValue(), markerStepEntry.getKey());
        }
        drawLines(stepLocations);
    }

    public boolean stepsHaveLocation() {
        if (steps != null) {
            for (Step step : steps) {
                if (step.hasLocation()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The start step (order 0) shows the new-job icon until it is completed, then an icon chosen
     * from the job's progress state. Every other step shows a complete or incomplete icon.
     */
    private BitmapDescriptor getStepIcon(Step step) {
        // If this is the start of the job
        if (step.order == 0) {
            // While the start step is not completed, draw the new job icon
            if (!step.isCompleted()) {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_job_new);
            }

            // Otherwise pick the icon from the job's progress state
            int state = step.job.getProgressState();
            if (state == Job.STATE_STARTED) {
                return BitmapDescriptorFactory.fromResource((R.drawable.map_icon_job_started));
            } else if (state == Job.STATE_COMPLETED) {
                return BitmapDescriptorFactory.fromResource((R.drawable.map_icon_job_complete));
            } else {
                return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_job_new);
            }

        } else if (step.isCompleted()) {
            return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_step_complete);
        } else {
            return BitmapDescriptorFactory.fromResource(R.drawable.map_icon_step_incomplete);
        }
    }

    /**
     * When the tab is shown without either location permission, a snackbar explains this and the
     * my-location layer stays off.
     */
    @Override
    public void onTabSelected() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Snackbar.make(mapView, R.string.select_location_permission_denied, Snackbar
                    .LENGTH_LONG).show();
            return;
        }
        enableMyLocation();
    }

    @Override
    public void onDataReloaded() {
        update();
    }

    @Override
    public void onTabDeselected() {
    }

    @Override
    public void onAcceptDeclineResult(boolean success, Exception errorMessage, Long jobId) {

    }

    @Override
    public void onCameraChange(CameraPosition position) {
    }

    /**
     * Runs after the panel has slid up: it fills the title and snippet from the chosen marker,
     * then slides the panel back to translationY 0 over 200 ms.
     */
    private class HideInfoWindowAnimatorListener implements Animator.AnimatorListener {

        private final Marker finalMarker;

        public HideInfoWindowAnimatorListener(Marker marker) {
            finalMarker = marker;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            mapInfoWindow.setVisibility(View.VISIBLE);
            mapInfoWindowTitle.setText(finalMarker.getTitle());
            mapInfoWindowSnippet.setText(finalMarker.getSnippet());

            ObjectAnimator.ofFloat(mapInfoWindow, "translationY", 0).setDuration(200)
                    .start();
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * A map tap removes the highlight, clears the selection and slides the panel up by its height
     * plus vertical padding. The panel stays VISIBLE, only moved.
     */
    private class HidePopupOnMapClickListener implements GoogleMap.OnMapClickListener {

        @Override
        public void onMapClick(LatLng arg0) {
            if (currentStepMarker != null && currentStepMarker.isVisible()) {
                currentStepMarker.remove();
                currentStepMarker = null;
            }

            currentlyShowingInfoMarker = null;

            ObjectAnimator.ofFloat(mapInfoWindow, "translationY", -(mapInfoWindow.getHeight() +
                    mapInfoWindow.getPaddingBottom() + mapInfoWindow.getPaddingTop())).start();

        }

    }

    /**
     * Returning true tells the map the tap was handled, so its own info window and camera move are
     * skipped; false lets them run.
     */
    private class ShowPopupOnClickListener implements GoogleMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(final Marker marker) {
            return markerClicked(marker);
        }
    }

    /**
     * Tapping the highlight or the already-shown marker only recenters and returns false. Any
     * other marker becomes the selection: the panel slides up, its listener refills and lowers it,
     * and the highlight moves. Then the camera recenters and the prev/next, navigation and menu
     * controls are rebound to this marker.
     */
    private boolean markerClicked(final Marker marker) {
        if ((currentStepMarker != null && TextUtils.equals(marker.getId(), currentStepMarker
                .getId())) || (currentlyShowingInfoMarker != null && TextUtils.equals(marker
                .getId(), currentlyShowingInfoMarker.getId()))) {
            mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
            return false;
        }

        // Hide current popup and wait to show new popup
        currentlyShowingInfoMarker = marker;
        ObjectAnimator a = ObjectAnimator.ofFloat(mapInfoWindow, "translationY", -(mapInfoWindow
                .getHeight() + mapInfoWindow.getPaddingBottom() + mapInfoWindow
                .getPaddingTop()));
        a.addListener(new HideInfoWindowAnimatorListener(marker));
        a.setDuration(200);
        a.start();

        if (currentStepMarker != null && currentStepMarker.isVisible()) {
            currentStepMarker.remove();
            currentStepMarker = null;
        }

        currentStepMarker = mMap.addMarker(new MarkerOptions()
                .position(marker.getPosition())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

        mMap.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));

        // Set up the previous/next step buttons
        Step currentStep = markerStepMap.get(currentlyShowingInfoMarker);
        int currentStepIndex = steps.indexOf(currentStep);
        if (currentStepIndex != -1) {
            Step prevStep = findPreviousStepWithLocation(steps, currentStepIndex);
            setupStepNavigationButton(mapInfoWindowPrevButton, prevStep);

            Step nextStep = findNextStepWithLocation(steps, currentStepIndex);
            setupStepNavigationButton(mapInfoWindowNextButton, nextStep);
        }

        // Setup navigation button
        final LatLng position = marker.getPosition();
        // Locale.US keeps a decimal point, so 51.5 and -0.12 format as "51.500000,-0.120000". A
        // comma separator would break the "lat,lng" text.
        String latLng = String.format(Locale.US, "%f,%f", position.latitude, position.longitude);
        final String addressSnippet = marker.getSnippet();
        final Context context = getActivity();
        final String navTarget = latLng;
        // The listener is replaced on every selection, so the button always targets the latest
        // marker.
        mapInfoWindowNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VWLog.logToAnswers(new VWCustomEvent("Map Navigation " +
                        "Clicked").putSource("Map Screen"), context);
                NavigationLauncher.navigateTo(navTarget, context);
            }
        });

        // Setup popup menu button
        setupPopupMenu(position, latLng, addressSnippet, context);
        return true;
    }

    /**
     * The menu is rebuilt on every selection with four items: directions, navigate, street view
     * and maps. Each action logs an event and then launches.
     */
    private void setupPopupMenu(final LatLng position, final String latLng, final String
            addressSnippet, final Context context) {
        // Create popup menu with needed items
        final PopupMenuProxy popup = new PopupMenuProxy(getActivity(), mapInfoWindowMenuButton);
        popup.add(0, R.id.menu_map_directions, 0, R.string.map_directions_button);
        popup.add(0, R.id.menu_map_navigate, 1, R.string.map_navigation_button);
        popup.add(0, R.id.menu_map_street_view, 2, R.string.map_streetview_button);
        popup.add(0, R.id.menu_map_google_maps, 3, R.string.map_maps_button);

        // Configure each item
        popup.setOnItemClickListener(new PopupMenuProxy.OnPopupProxyClickListener() {
            @Override
            public void onItemClicked(int which) {
                Intent intent;
                switch (which) {
                    case R.id.menu_map_navigate:
                        VWLog.logToAnswers(new VWCustomEvent("Map Navigation Clicked").putSource
                                ("Map Menu"), context);
                        NavigationLauncher.navigateTo(latLng, context);
                        break;
                    case R.id.menu_map_google_maps:
                        VWLog.logToAnswers(new VWCustomEvent("External Maps App Launched")
                                .putSource("Map Menu"), context);
                        // Builds a geo URI with the coordinates and the URL-encoded address as the
                        // query, e.g. geo:51.500000,-0.120000?q=... for the selected marker.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                String.format("geo:%s?q=%s", latLng, Uri.encode(addressSnippet))));
                        context.startActivity(intent);
                        break;
                    case R.id.menu_map_street_view:
                        VWLog.logToAnswers(new VWCustomEvent("Map Street View Clicked").putSource
                                ("Map Menu"), context);
                        StreetViewLauncher.streetView(position, context);
                        break;
                    case R.id.menu_map_directions:
                        VWLog.logToAnswers(new VWCustomEvent("Map Directions Clicked")
                                .putSource("Map Menu"), context);
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                                String.format("http://maps.google.com/maps?daddr=%s", latLng)));
                        context.startActivity(intent);
                        break;
                }
            }
        });

        // Replacing the click listener means only the popup built for the newest selection is
        // shown.
        mapInfoWindowMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.show();
            }
        });
    }

    /**
     * With no neighbour the button is disabled and INVISIBLE, which keeps its layout space.
     * Otherwise a click selects the neighbour's marker through markerClicked, rerunning the whole
     * selection.
     */
    private void setupStepNavigationButton(ImageButton button, Step step) {
        if (step == null) {
            button.setEnabled(false);
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
            final Marker nextMarker = markerStepReverseMap.get(step);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    markerClicked(nextMarker);
                }
            });
        }
    }

    /*
     * Used by the nav buttons. Find the next step after the start index that has a valid
     * location or return null if not found
     */
    private Step findNextStepWithLocation(List<Step> steps, int start) {
        // Pre-increment skips the start index itself. Starting at 2, where step 3 has no location
        // and step 4 does, returns step 4; running past the end returns null.
        while ((++start < steps.size())) {
            Step possibleStep = steps.get(start);
            if (possibleStep.hasLocation()) {
                return possibleStep;
            }
        }
        return null;
    }

    /*
     * Used by the nav buttons. Find the closest step before the start index
     * that has a valid location or return null if not found
     */
    private Step findPreviousStepWithLocation(List<Step> steps, int start) {
        // Pre-decrement walks from start - 1 down to index 0 and returns the first located step,
        // or null.
        while ((--start >= 0)) {
            Step possibleStep = steps.get(start);
            if (possibleStep.hasLocation()) {
                return possibleStep;
            }
        }
        return null;
    }
}
