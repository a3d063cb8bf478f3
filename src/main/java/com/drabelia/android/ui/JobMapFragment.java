/*
 * Shows the locally stored jobs as markers on a Google map, with an icon chosen by job status and
 * filtered by three legend checkboxes. Loader 0 runs JobListLoader in the background, and
 * onLoadFinished passes its list to showJobsOnMap, which redraws every marker and refills
 * markerJobs. That map is then read by info-window clicks and by zoomToInclude. Reloads go through
 * loadData and are triggered by onResume, sync-finished bus events, checkbox changes and setUpMap
 * once the map arrives. mMap stays null until the asynchronous map callback runs and is cleared
 * again on detach, so most map code checks it first.
 */
package com.drabelia.android.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.JobDao;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.ui.adapter.JobLabelFormatter;
import com.drabelia.android.ui.adapter.JobMapAnnotationAdapter;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWCustomEvent;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JobMapFragment extends BaseFragment implements CompoundButton.OnCheckedChangeListener, LoaderManager.LoaderCallbacks<List<Job>>, GoogleMap.OnInfoWindowClickListener {
    private static final String TAG = "JobMapFragment";
    private GoogleMap mMap;
    /**
     * Holds each marker from the latest drawing pass and its job. It is cleared together with
     * mMap.clear(), so an old marker never resolves to a job.
     */
    private Map<Marker, Job> markerJobs = new HashMap<>();

    @BindView(R.id.job_map_legend_not_started)
    CheckBox showNewJobs;
    @BindView(R.id.job_map_legend_started)
    CheckBox showStartedJobs;
    @BindView(R.id.job_map_legend_completed)
    CheckBox showCompletedJobs;
    private Spinner mSpinner;
    /**
     * Pixels per dp, read in onViewCreated and used to turn the 32dp paddings into pixels.
     */
    private float dp;
    private PrefsHelper prefs;

    public static JobMapFragment newInstance() {
        JobMapFragment fragment = new JobMapFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 0 is the only loader. loadData restarts this same id, and results come back to this
        // fragment through the LoaderCallbacks methods.
        getLoaderManager().initLoader(0, null, this);
        prefs = App.prefs();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_job_map, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Registering on resume and unregistering on pause means sync events only trigger reloads
        // while the fragment is visible.
        App.bus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The map may still be null when this load finishes. setUpMap therefore reloads again once
        // the map is ready.
        setUpMapIfNeeded();
        App.bus().register(this);
        loadData();
    }

    @Subscribe
    public void onSyncComplete(SyncFinishedEvent event) {
        loadData();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The checkboxes are null until bound, so binding must come before their listeners are
        // set.
        ButterKnife.bind(this, view);

        showNewJobs.setOnCheckedChangeListener(this);
        showStartedJobs.setOnCheckedChangeListener(this);
        showCompletedJobs.setOnCheckedChangeListener(this);

        Activity activity = getActivity();
        if (activity == null) return;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        dp = dm.density;
        mSpinner = (Spinner) view.findViewById(R.id.layers_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(), R.array.layers_array, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                        // Every selection change re-applies the map type through updateMapType.
                        updateMapType();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        return;
                    }
                });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Later callbacks become no-ops until setUpMapIfNeeded fetches the map again.
        mMap = null;
    }

    /**
     * restartLoader drops the old loader's results and builds a new JobListLoader through
     * onCreateLoader. runOnUiThread runs it immediately on the main thread, but when called from
     * another thread it queues it. In that case forceLoad below acts on the loader that exists at
     * that moment.
     */
    private void loadData() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> getLoaderManager().restartLoader(0, null, this));

            Loader loader;
            if ((loader = getLoaderManager().getLoader(0)) != null) {
                loader.forceLoad();
            }
        }
    }

    private void showJobsOnMap(List<Job> jobs) {
        // A null list comes from a failed query. In that case, or before the map is ready, the
        // current markers are left as they are.
        if (jobs == null || mMap == null) return;
        markerJobs.clear();

        mMap.clear();

        LatLngBounds.Builder bounds = LatLngBounds.builder();

        Context context = null;
        if (getActivity() != null) {
            context = getActivity().getBaseContext();
        }
        if (context == null) return;

        // hidden counts jobs that have a location but are filtered out by the legend. It decides
        // which message is shown when nothing is drawn.
        int shown = 0, hidden = 0;
        LatLng firstMarker = null;
        for (Job job : jobs) {
            LocationAttributes location = job.getFirstGeocodedLocation();
            String label1 = JobLabelFormatter.format(job.label_1, context);
            String label2 = JobLabelFormatter.format(job.label_2, context);
            String label3 = JobLabelFormatter.format(job.label_3, context);
            // Skips jobs without a location; only located jobs excluded by the legend are counted.
            if (location == null || !displayOptionsAllowJobToBeShown(job)) {
                if (location != null) hidden++;
                continue;
            }
            LatLng latLng = new LatLng(location.lat, location.lng);
            // The snippet joins labels 2 and 3 with a newline, and JobMapAnnotationAdapter renders
            // the info window.
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(label1)
                    .snippet(label2 + "\n" + label3)
                    .icon(getJobIcon(job)));
            markerJobs.put(marker, job);
            bounds.include(latLng);
            shown++;
            if (firstMarker == null) {
                firstMarker = latLng;
            }
        }

        // The user's fix is only available when the my-location layer is on and has a position.
        // When present, it is passed to zoomToInclude so the camera frames it together with the
        // markers.
        LatLng mylatlng = null;
        if (mMap.isMyLocationEnabled()) {
            Location myLocation = mMap.getMyLocation();
            if (myLocation != null) {
                mylatlng = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());
            }
        }

        // For example, 0 jobs gives the no-jobs toast. Two located jobs whose statuses are both
        // unchecked give hidden = 2 and the filtered toast. Two jobs without any location give the
        // no-locations toast.
        if (shown >= 1) {
            zoomToInclude(mylatlng, true);
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                int messageRes;
                if (jobs.size() == 0) {
                    messageRes = R.string.job_map_no_jobs;
                } else if (hidden > 0) {
                    messageRes = R.string.job_map_jobs_filtered;
                } else {
                    messageRes = R.string.job_map_no_locations;
                }
                Toast.makeText(activity, messageRes, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Completed is tested first, so a job that reports both completed and started is governed by
     * the completed checkbox. getJobIcon uses the same precedence.
     */
    private boolean displayOptionsAllowJobToBeShown(Job job) {
        boolean result;
        if (job.isCompleted()) {
            result = showCompletedJobs.isChecked();
        } else if (job.isStarted()) {
            result = showStartedJobs.isChecked();
        } else {
            result = showNewJobs.isChecked();
        }
        return result;
    }

    private BitmapDescriptor getJobIcon(Job job) {
        int drawableRes;
        if (job.isCompleted()) {
            drawableRes = R.drawable.map_icon_job_complete;
        } else if (job.isStarted()) {
            drawableRes = R.drawable.map_icon_job_started;
        } else {
            drawableRes = R.drawable.map_icon_job_new;
        }
        return BitmapDescriptorFactory.fromResource(drawableRes);
    }

    /**
     * Requests the map from the child SupportMapFragment if it is not set up yet,
     * and configures it once it is ready.
     */
    private void setUpMapIfNeeded() {
        // The map is requested only while mMap is null. getMapAsync delivers it on the main
        // thread, where setUpMap configures it.
        if (mMap == null) {
            Fragment fragment = getChildFragmentManager().findFragmentById(R.id.job_map);

            // If the child map fragment is not found, mMap stays null and showJobsOnMap draws
            // nothing.
            if (fragment instanceof  SupportMapFragment) {
                SupportMapFragment mf = (SupportMapFragment) fragment;

                mf.getMapAsync(googleMap -> {
                    mMap = googleMap;

                    setUpMap();
                });
            }
        }
    }

    private void updateMapType() {
        if (mMap == null) {
            return;
        }
        // The selected label is compared with the localized names of the four layers. An unmatched
        // label is logged and the map type is left unchanged.
        String layerName = (String) mSpinner.getSelectedItem();
        if (layerName == null) {
            return;
        }

        if (layerName.equals(getString(R.string.normal))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else if (layerName.equals(getString(R.string.hybrid))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        } else if (layerName.equals(getString(R.string.satellite))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        } else if (layerName.equals(getString(R.string.terrain))) {
            mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
        } else {
            Log.i(TAG, "Unknown map layer name: " + layerName);
        }
    }

    private void setUpMap() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Initializes the Maps SDK so that the BitmapDescriptorFactory icons used for markers can
        // be created.
        MapsInitializer.initialize(activity);

        mMap.setTrafficEnabled(false);

        // If location permission is held, this enables the layer at once. Otherwise it requests
        // permission, and the answer arrives through onRequestPermissionsResult.
        JobMapFragmentPermissionsDispatcher.enableMyLocationWithPermissionCheck(this);

        mMap.setInfoWindowAdapter(new JobMapAnnotationAdapter(getLayoutInflater()));
        mMap.setOnInfoWindowClickListener(this);

        // zoom to a default location
        LatLng lastKnownLocation = prefs.getLastKnownLocation();
        if (lastKnownLocation != null) {
            // Zoom 14 on the saved location is the starting view until markers or a location fix
            // reframe the camera.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastKnownLocation, 14));
        }

        // Pad the bottom of the map by 32dp (buttons) if permissions != null && contains Mobile Jobs Create
        int bottomPadding = 0;
        if (App.permissions() != null && App.permissions().contains("mobile_jobs_create")) {
            // With a density of 2.0, for example, this gives 64 px of bottom padding.
            bottomPadding = (int) (32 * dp);
        }
        mMap.setPadding(0, 0, 0, bottomPadding);

        // Only the first fix reframes the camera to include the user. The listener then removes
        // itself so later movement does not pull the camera away.
        mMap.setOnMyLocationChangeListener(location -> {
            if (mMap == null) {
                return;
            }

            zoomToInclude(new LatLng(location.getLatitude(), location.getLongitude()), true);
            mMap.setOnMyLocationChangeListener(null);
        });

        // The first load usually ends before the map arrives, and then drew nothing: draw it now.
        loadData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code and ignores any other.
        JobMapFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    public void locationPermissionDenied() {
        View view = getView();
        if (view != null) {
            Snackbar.make(view, R.string.select_location_permission_denied, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Package-private so the dispatcher can call it. It runs only after permission was found held
     * or was granted.
     */
    void enableMyLocation() {
        if (mMap != null) {
            mMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Fits the camera to all marker positions plus an optional extra point. With two or more
     * distinct positions it fits bounds with 32dp padding; otherwise it centres the one position
     * at zoom 10. With no markers and no extra point it does nothing. For example, one marker with
     * the user standing on it gives a set of size 1, so it zooms to the user at level 10.
     */
    private void zoomToInclude(LatLng otherLatLng, boolean animateCamera) {
        Activity activity = getActivity();
        if (activity == null || mMap == null) {
            return;
        }

        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();
        LatLng anyPosition = null;
        Set<LatLng> latLngs = new HashSet<>();
        for (Marker marker : markerJobs.keySet()) {
            LatLng markerPosition = marker.getPosition();
            if (markerPosition != null) {
                boundsBuilder.include(markerPosition);
                latLngs.add(markerPosition);
                anyPosition = markerPosition;
            }
        }
        if (otherLatLng != null) {
            boundsBuilder.include(otherLatLng);
            latLngs.add(otherLatLng);
        } else {
            // With no extra point, any marker position serves as the single point to centre on.
            otherLatLng = anyPosition;
        }

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        try {
            // With a single distinct position, zoom to it instead of fitting bounds
            if (latLngs.size() > 1) {
                if (animateCamera) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) (dp * 32)));
                } else {
                    mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), (int) (dp * 32)));
                }
            } else {
                if (otherLatLng != null) {
                    if (animateCamera) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(otherLatLng, 10));
                    } else {
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(otherLatLng, 10));
                    }
                }
            }
        } catch (Exception e) {
            VWLog.e(TAG, "zoomToInclude failed", e);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Activity activity = getActivity();
        // A marker not drawn in the latest pass yields null, and nothing opens.
        Job job = markerJobs.get(marker);
        if (activity != null && job != null) {
            activity.startActivity(JobDetailsActivity.newIntent(activity, job._id, job.is_quote, ""));
        }
    }

    @Override
    public Loader<List<Job>> onCreateLoader(int i, Bundle args) {
        Context context = getContext();
        return new JobListLoader(context);
    }

    @Override
    public void onLoadFinished(Loader<List<Job>> loader, List<Job> jobs) {
        showJobsOnMap(jobs);
    }

    @Override
    public void onLoaderReset(Loader<List<Job>> loader) {

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            VWLog.logToAnswers(new VWCustomEvent("Job Map Legend Items changed"), activity);
        }
        loadData();
    }

    /**
     * Loads in the background every job that is not a prototype and whose confirmation is not
     * "declined". Under SQL comparison rules, a row with a NULL confirmation fails the <> test and
     * is excluded too.
     */
    public static class JobListLoader extends AsyncTaskLoader<List<Job>> {
        public JobListLoader(Context context) {
            super(context);
        }

        @Override
        public List<Job> loadInBackground() {
            JobDao dao = (JobDao) Daos.get(Job.class);
            QueryBuilder<Job, Long> builder;
            try {
                builder = dao.queryBuilder();

                // Where clause
                builder.where()
                        .eq("is_prototype", false)
                        .and()
                        .ne("confirmation", "declined");

                return dao.query(builder.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
                // This null reaches showJobsOnMap, which then keeps the markers already shown.
                return null;
            }
        }
    }
}
