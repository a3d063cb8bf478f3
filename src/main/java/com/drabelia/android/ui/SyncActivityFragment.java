/*
 * Shows sync diagnostics in a dialog with two tabs. The first tab is a list of the 50 newest sync
 * activity entries, topped by a header showing connection type, pending counts and sync state. The
 * second tab is a map of recent location beacons, colored by whether each was sent. While resumed,
 * the fragment is registered on the app bus, so sync events refresh the list and header and beacon
 * events add or recolor markers. Buttons open the queued updates screen, clean up the update
 * blocking the ordered pipe, export a chosen number of pending updates to a text file and then
 * delete them, or email all of them. The map handle, the icons and beaconMarkers are shared state:
 * setupMap fills them, and createOrUpdateBeacons and updateZoom read them.
 */
package com.drabelia.android.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;
import com.drabelia.android.App;
import com.drabelia.android.GsonInstance;
import com.drabelia.android.R;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.api.interfaces.SyncEvents;
import com.drabelia.android.api.sender.OrderedJobUpdateSender;
import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.SyncActivityEntryDao;
import com.drabelia.android.model.AbstractUpdate;
import com.drabelia.android.model.Beacon;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.HazardUpdate;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.model.JobNoteUpdate;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.model.SyncActivityEntry;
import com.drabelia.android.ui.adapter.SyncActivityListAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.ui.events.SyncActivityAddedEvent;
import com.drabelia.android.ui.events.SyncFinishedEvent;
import com.drabelia.android.ui.events.SyncProgressEvent;
import com.drabelia.android.util.ConnectivityManager;
import com.drabelia.android.util.FileManager;
import com.drabelia.android.util.PermissionsChecker;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own loader callback for the single loader with id 0, which feeds the activity list.
 */
public class SyncActivityFragment extends VworkDialogFragment implements LoaderManager.LoaderCallbacks<List<SyncActivityEntry>> {
	private static final String TAG = "SyncActivityFragment";
	private Marker lastOpened;

	@BindView(R.id.sync_activity_list) ListView activityList;
	View listHeader;
	SupportMapFragment mapFragment;
	private GoogleMap mMap;
	/**
	 * Keyed by beacon local_id, so repeated beacons recolor their existing marker instead of
	 * adding a duplicate; each entry also keeps the timestamp used to prune old markers.
	 */
	SparseArray<BeaconInfo> beaconMarkers = new SparseArray<>();
	TextView connectionType, updateStatus, syncStatus;
	/**
	 * Created in setupMap and read by createOrUpdateBeacons, so no marker can be built before
	 * setupMap has run.
	 */
	BitmapDescriptor sentBitmap, unsentBitmap;

	@BindView(R.id.sync_activity_tab_layout) TabLayout tabLayout;
	@BindView(R.id.sync_activity_view_pager) ViewPager viewPager;

	@BindView(R.id.sync_activity_done_button) Button doneButton;
	@BindView(R.id.sync_activity_bump_button) Button bumpButton;
	@BindView(R.id.sync_activity_export_button) Button exportButton;
	@BindView(R.id.sync_activity_email_button) Button emailButton;

	public SyncActivityFragment() {

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_sync_activity, container, false);

		getDialog().setTitle(R.string.sync_activity_title);
		ButterKnife.bind(this, v);

		// Inflated against the list so it gets list layout params, but not attached; it enters the
		// list through addHeaderView below.
		listHeader = inflater.inflate(R.layout.sync_activity_list_header, activityList, false);
		connectionType = listHeader.findViewById(R.id.sync_activity_connection_type);
		updateStatus = listHeader.findViewById(R.id.sync_activity_update_status);
		syncStatus = listHeader.findViewById(R.id.sync_activity_in_progress);

		// Looks up the child map fragment by tag, so recreating the view reuses the existing map
		// instead of stacking a second one.
		mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("sync_activity_map_fragment");
		if (mapFragment == null) {
			// no map fragment yet, so create and insert one
			mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().liteMode(false).mapToolbarEnabled(false)
				.zoomGesturesEnabled(false).tiltGesturesEnabled(false).scrollGesturesEnabled(false));
			getChildFragmentManager().beginTransaction().add(R.id.sync_activity_map_container, mapFragment, "sync_activity_map_fragment").commit();
		}

		// This is only the starting text; onSyncProgress and onSyncFinished overwrite it later.
		syncStatus.setText(SyncState.isSyncRunning() ? R.string.syncing_generic : R.string.not_syncing);
		// With a header added, the list wraps its adapter in a HeaderViewListAdapter, which
		// onSyncActivityAdded has to unwrap.
		activityList.addHeaderView(listHeader);

		updateStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context context = getContext();
				if (context != null) {
					Intent i = new Intent(context, QueuedUpdatesActivity.class);
					context.startActivity(i);
				}
			}
		});

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		bumpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Context context = getContext();
				if (context != null) {
					OrderedJobUpdateSender jobUpdateSender =
										new OrderedJobUpdateSender(context, new SyncEvents());
					// Does nothing if no update is blocking the pipe.
					AbstractUpdate blockingUpdate = jobUpdateSender.getPipeBlockingUpdate();
					if (blockingUpdate != null) {
						try {

							// The button stays disabled while cleanup runs. The finally block
							// restores it two seconds later even if cleanup throws.
							bumpButton.setText(R.string.btn_bumping);
							bumpButton.setEnabled(false);

							jobUpdateSender.cleanup(blockingUpdate);

						} finally {

							Runnable runnable = new Runnable() {
								@Override
								public void run() {
									bumpButton.setText(R.string.btn_bump);
									bumpButton.setEnabled(true);
								}
							};
							// The handler is bound to the thread that creates it, here the main
							// thread, so the runnable touches the button on the UI thread.
							Handler handler = new Handler();
							handler.postDelayed(runnable, 2000);
						}
					}
				}
			}
		});
		exportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				final OrderedJobUpdateSender jobUpdateSender =
					new OrderedJobUpdateSender(getContext(), new SyncEvents());

				// This snapshot is captured by the OK listener, so the count the user types
				// applies to the list as it was when the dialog opened.
				final List<AbstractUpdate> updates = jobUpdateSender.getAllUpdates();

				if (updates.size() > 0) {
					final EditText inputEditTextField = new EditText(getContext());

					new AlertDialog.Builder(getContext())
						.setTitle("Export " + String.valueOf(updates.size()) + " Job Updates")
						.setMessage("How many job updates would you like to export?")
						.setView(inputEditTextField)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								int updatesCount;
								try {
									updatesCount = Integer.parseInt(inputEditTextField.getText().toString());
								} catch (NumberFormatException e) {
									// Empty or non-numeric input closes the dialog without
									// exporting anything.
									return;
								}
								if (updatesCount <= 0) {
									return;
								}
								// The count is clamped to the snapshot size. With 10 updates,
								// entering 25 exports subList(0, 10); entering 3 exports only the
								// first three.
								List<AbstractUpdate> writeUpdates = updates.subList(0, Math.min(updatesCount, updates.size()));
								writeJobUpdates(writeUpdates);
							}
						}).setNegativeButton("Cancel", null).create().show();
				} else {
					new AlertDialog.Builder(getContext())
						.setMessage("No updates to export")
						.setNegativeButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				}
			}
		});
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OrderedJobUpdateSender jobUpdateSender =
									new OrderedJobUpdateSender(getContext(), new SyncEvents());

				List<AbstractUpdate> updates = jobUpdateSender.getAllUpdates();

				if (updates.size() > 0) {
					// Every pending update is passed on, and none is removed here, unlike export.
					jobUpdateSender.sendUpdateEmail(updates);
				} else {
					new AlertDialog.Builder(getContext())
						.setMessage("No updates to email")
						.setNegativeButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).show();
				}
			}
		});

		// Creates no pages. It hands back the list and the map container that already exist in the
		// fragment layout, so both views must be present under those ids.
		viewPager.setAdapter(new PagerAdapter() {
			@Nullable
			@Override
			public CharSequence getPageTitle(int position) {
				if (position == 0) {
					return getResources().getString(R.string.sync_activity_page_title_activity);
				} else {
					return getResources().getString(R.string.sync_activity_page_title_locations);
				}
			}

			@NonNull
			@Override
			public Object instantiateItem(@NonNull ViewGroup container, int position) {
				// Only positions 0 and 1 are ever requested, because getCount returns 2.
				int layoutId = 0;
				switch (position) {
					case 0:
						layoutId = R.id.sync_activity_list;
						break;
					case 1:
						layoutId = R.id.sync_activity_map_container;
						break;
				}
				return getView().findViewById(layoutId);
			}

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object o) {
				// Identity works here because instantiateItem returns the page view itself.
				return view == o;
			}
		});
		tabLayout.setupWithViewPager(viewPager);

		// On the first creation the map arrives asynchronously and setupMap runs here. Once mMap
		// is set, onResume takes over the rebuild.
		if (mMap == null) {
			mapFragment.getMapAsync(new OnMapReadyCallback() {
				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;
					setupMap(googleMap);
				}
			});
		}

		return v;
	}


	/**
	 * Rebuilds every marker from the database. It loads the 200 beacons with the newest
	 * effective_at, clears both the map and beaconMarkers, then adds markers and jumps the camera
	 * without animation. If the query fails, the list is empty, so the map is simply cleared.
	 */
	private void setupMap(GoogleMap mMap) {
		sentBitmap = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
		unsentBitmap = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
		List<Beacon> beacons;
		QueryBuilder<Beacon, Long> queryBuilder = Daos.get(Beacon.class).queryBuilder();
		queryBuilder.limit(200L);
		queryBuilder.orderBy("effective_at", false);
		try {
			beacons = Daos.get(Beacon.class).query(queryBuilder.prepare());
		} catch (SQLException e) {
			beacons = new ArrayList<>();
			e.printStackTrace();
		}

		mMap.clear();
		beaconMarkers.clear();
		// Returning true consumes the tap, which suppresses the default info window and camera
		// recentering.
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				return true;

			}
		});

		// enable my location layer, unless permissions not granted
		if (PermissionsChecker.hasAllForegroundLocationPermissions(getActivity())) {
			mMap.setMyLocationEnabled(true);
			UiSettings uiSettings = mMap.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(false);
		}

		createOrUpdateBeacons(beacons, mMap);
		updateZoom(mMap, false);
	}

	@Override
	public void onPause() {
		// Unregistering stops bus events from reaching the UI while paused. Destroying loader 0
		// means the initLoader call in onResume creates a fresh one.
		App.bus().unregister(this);
		getLoaderManager().destroyLoader(0);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		App.bus().register(this);
		// This must come before loadData, which calls getLoader(0).forceLoad(). That would hit
		// null if the loader did not exist.
		getLoaderManager().initLoader(0, getArguments(), this);
		loadData();

		// Bus events were missed while paused, so the markers are rebuilt from the database when
		// the map is already available.
		if (mMap != null){
			setupMap(mMap);
		}
	}

	@Subscribe
	public void onSyncActivityAdded(final SyncActivityAddedEvent event) {
		// Bus events may arrive off the main thread, so the UI work is posted to it.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// if we're not attached, we there's no reason to update the UI and accessing things is
				// just going to cause a null pointer
				if (getActivity() == null || activityList.getAdapter() == null) {
					return;
				}

				((SyncActivityListAdapter) ((HeaderViewListAdapter) activityList.getAdapter()).getWrappedAdapter())
					.addItem(event.getEvent());
			}
		});
	}

	@Subscribe
	public void onSyncProgress(final SyncProgressEvent event) {
		if (event == null || getActivity() == null) { return; }

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// if we're not attached, we there's no reason to update the UI and accessing things is
				// just going to cause a null pointer
				if (!isAdded()) { return; }

				if (event.getMessage() != null) {
					syncStatus.setText(getString(R.string.sync_status, event.getMessage()));
				}

				// Progress of 100 or more, or below zero, means the sync is over and overrides any
				// message just set. For example, progress 100 with a message ends as the
				// not-syncing text.
				if (event.getProgress() >= 100 || event.getProgress() < 0) {
					syncStatus.setText(getString(R.string.not_syncing));
				}
			}
		});
	}

	@Subscribe
	public void onSyncFinished(SyncFinishedEvent event) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// only reload the data while attached
				if (getActivity() != null) {
					// Refreshes the pending counts and the activity list now that the sync has
					// changed them.
					loadData();
				}

				syncStatus.setText(getString(R.string.not_syncing));
			}
		});
	}

	@Subscribe
	public void onBeaconsSent(final ArrayList<Beacon> beacons) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMap != null) {
					// Merges the sent beacons into the existing markers instead of rebuilding, so
					// changed sent flags recolor them, then animates to fit.
					createOrUpdateBeacons(beacons, mMap);
					updateZoom(mMap, true);
				}
			}
		});
	}

	@Subscribe
	public void onBeaconCreated(final Beacon beacon) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMap != null) {
					// The single beacon is wrapped in a list so it goes through the same merge and
					// prune path.
					ArrayList<Beacon> beacons = new ArrayList<>();
					beacons.add(beacon);
					createOrUpdateBeacons(beacons, mMap);
					updateZoom(mMap, true);
				}
			}
		});
	}

	/**
	 * Refreshes the header in three ways: connection type at once, pending counts on a background
	 * task, and the entry list by forcing loader 0 to reload. Loader 0 must already be
	 * initialized.
	 */
	private void loadData() {
		connectionType.setText(ConnectivityManager.getNetworkType());
		new LoadFromDbAsyncTask(getActivity()).execute();
		// force reload via loader
		getLoaderManager().getLoader(0).forceLoad();
	}

	@Override
	public Loader<List<SyncActivityEntry>> onCreateLoader(int id, Bundle args) {
		return new SyncActivityAsyncLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<SyncActivityEntry>> loader, List<SyncActivityEntry> data) {
		// Each load replaces the adapter and listener outright. Null data, returned on an SQL
		// failure, leaves the current list as it is.
		if (data != null) {
			activityList.setAdapter(new SyncActivityListAdapter(getActivity(), data));

			activityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
					// The position counts the header row. The header carries no data item, so
					// tapping it does nothing.
					SyncActivityEntry item = (SyncActivityEntry) activityList.getAdapter().getItem(position);
					// Only entries with an error open a dialog. It shows the error, then the
					// exception message and the stack, each separated by a blank line when
					// present.
					if (item != null && item.error != null) {
						StringBuilder messageBuilder = new StringBuilder();
						messageBuilder.append(item.error);
						if (item.exception_message != null) {
							messageBuilder.append("\n\n");
							messageBuilder.append(item.exception_message);
						}
						if (item.exception_stack != null) {
							messageBuilder.append("\n\n");
							messageBuilder.append(item.exception_stack);
						}

						new AlertDialog.Builder(getContext())
							.setMessage(messageBuilder.toString())
							.setNegativeButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}).show();
					}

				}
			});
		}
	}

	@Override public void onLoaderReset(Loader<List<SyncActivityEntry>> loader) {}

	/**
	 * Static, so the loader holds no reference to the fragment. It returns the 50 newest entries
	 * by timestamp, descending, or null if the query fails.
	 */
	public static class SyncActivityAsyncLoader extends AsyncTaskLoader<List<SyncActivityEntry>> {
		public SyncActivityAsyncLoader(Context context) { super(context); }

		@Override
		public List<SyncActivityEntry> loadInBackground() {
			List<SyncActivityEntry> data;
			SyncActivityEntryDao syncActivityEntryDao = ((SyncActivityEntryDao) Daos.get(SyncActivityEntry.class));
			QueryBuilder<SyncActivityEntry, Long> queryBuilder = syncActivityEntryDao.queryBuilder();
			queryBuilder.limit(50L);
			queryBuilder.orderBy("timestamp", false);

			try {
				data = syncActivityEntryDao.query(queryBuilder.prepare());
			} catch (SQLException e) {
				e.printStackTrace();
				return null;
			}
			return data;
		}
	}

	/**
	 * Builds the header's pending status line off the main thread and posts it back in
	 * onPostExecute.
	 */
	private class LoadFromDbAsyncTask extends AsyncTask<Void, Void, String> {
		private final String pendingError;
		private final String pendingStatus;

		public LoadFromDbAsyncTask(Context context) {
			// Resolved on the main thread from the given context. The status format expects three
			// counts in this order: pending updates, stand-down updates and unsent beacons.
			pendingStatus = context.getString(R.string.sync_activity_pending_updates_status);
			pendingError = context.getString(R.string.sync_activity_pending_updates_error);
		}

		@Override
		protected String doInBackground(Void... voids) {
			try {
				long updateCount = DB.countPendingUpdates(getActivity());
				long orderDownCount = DB.countStandDownUpdates(getActivity());
				QueryBuilder qb = Daos.get(Beacon.class).queryBuilder();
				// A beacon with a null sent column is one that has not been sent yet.
				qb.where().isNull("sent");
				long beaconCount = qb.countOf();
				// For example, counts 4, 1 and 7 fill the three placeholders in that order.
				return String.format(pendingStatus, updateCount, orderDownCount, beaconCount);
			} catch (SQLException e) {
				e.printStackTrace();
				return pendingError;
			}
		}

		@Override
		protected void onPostExecute(String status) {
			// The view may be gone by the time the task finishes, so the null check avoids writing
			// to it.
			if (updateStatus != null && status != null) {
				updateStatus.setText(status);
			}
		}
	}

	/**
	 * Holds the sent flag and effective time next to each marker, so a later merge can compare the
	 * flag and pruning can compare the time.
	 */
	private class BeaconInfo {
		public boolean sent;
		public Date effectiveAt;
		public Marker marker;

		public BeaconInfo(boolean sent, Date effectiveAt, Marker marker) {
			this.sent = sent;
			this.effectiveAt = effectiveAt;
			this.marker = marker;
		}
	}












	/**
	 * Builds a plain-text report: an account and user header, then for each update a numbered
	 * entry with its toString and its JSON from the Gson instance that excludes custom field ids.
	 * On API 30 and above, FileManager writes the file and runs a callback that deletes the
	 * updates and reloads. Otherwise the file goes to app storage, and the user confirms before
	 * deletion.
	 */
	private void writeJobUpdates(List<AbstractUpdate> updates){

		if (updates.size()>0) {

			PrefsHelper prefs = App.prefs();
			String content;
			Gson gson = GsonInstance.getExcludeCustomFieldIdInstance();
			int index = 1;

			StringBuilder jobUpdateOutput = new StringBuilder("The following are details of job updates on a device sent by a user\n\n");
			jobUpdateOutput.append("Account: " + prefs.getAccountName() + ", id: " + prefs.getAccountId())
				.append("\n\n");
			jobUpdateOutput.append("User: " + prefs.getUserFullName() + ", id: " + prefs.getUserId());
			for (AbstractUpdate update : updates) {
				jobUpdateOutput.append("\n\n");
				jobUpdateOutput.append("Update " + index);
				jobUpdateOutput.append(update.toString())
											 .append("\n");

				content = gson.toJson(update);

				jobUpdateOutput.append("data:" + content);

				// Logged inside the loop, so each log line holds everything built so far, not only
				// the current update.
				VWLog.i(TAG, "Update Exported" + jobUpdateOutput.toString());

				index++;
			}

			// The name carries a millisecond timestamp with the zone offset, so two exports in the
			// same second still get different names.
			String fileName = "vWorkUpdates-" +
												new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
													.format(Calendar.getInstance().getTime()) + ".txt";

			if (Build.VERSION.SDK_INT > 29) {

				Runnable action = new Runnable() {
					public void run() {

						removeUpdates(updates);
						loadData();

					}
				};

				FileManager.writeToFile(fileName, jobUpdateOutput.toString(), getContext(), action);

			} else {

				writeFileOnInternalStorage(fileName, jobUpdateOutput.toString(), updates);

			}
		}
	}

	/**
	 * Deletes each update through the DAO for its concrete type, taking the first matching branch.
	 * Updates of any other type are skipped and stay stored. An SQL failure on one update is
	 * printed, and the loop continues with the rest.
	 */
	private void removeUpdates(List<AbstractUpdate> updates){
		for (AbstractUpdate update : updates){
			try {
				if (update instanceof CustomFieldUpdate) {

					CustomFieldUpdate customUpdate = (CustomFieldUpdate) update;

					Daos.get(CustomFieldUpdate.class).delete(customUpdate);

				} else if (update instanceof ImageCustomFieldUpdate) {

					ImageCustomFieldUpdate imageCustomFieldUpdate = (ImageCustomFieldUpdate) update;

					Daos.get(ImageCustomFieldUpdate.class).delete(imageCustomFieldUpdate);

				} else if (update instanceof StepCompletion) {

					StepCompletion stepCompletion = (StepCompletion) update;

					Daos.get(StepCompletion.class).delete(stepCompletion);

				} else if (update instanceof JobNoteUpdate) {

					JobNoteUpdate note = (JobNoteUpdate) update;

					Daos.get(JobNoteUpdate.class).delete(note);

				} else if (update instanceof HazardUpdate) {

					HazardUpdate hazard = (HazardUpdate) update;

					Daos.get(HazardUpdate.class).delete(hazard);

				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	private void writeFileOnInternalStorage(String fileName, String jobUpdateOutput, final List<AbstractUpdate> updates){
		// The file goes to the app-specific directory from getExternalFilesDir. getBytes uses the
		// platform default charset.
		String filePath = getContext().getExternalFilesDir(null).getAbsolutePath() + "/" + fileName;
		File file = new File(filePath);

		try {

			FileOutputStream stream = new FileOutputStream(file);

			try {
				stream.write(jobUpdateOutput.getBytes());
			} finally {
				// Closing in finally releases the stream even if the write fails. The IOException
				// still reaches the outer catch.
				stream.close();
			}

			// Updates are deleted only when the user taps Continue. Dismissing keeps them queued
			// even though the file was written.
			new AlertDialog.Builder(getContext())
				.setMessage(R.string.export_description)
				.setPositiveButton("Continue", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						removeUpdates(updates);
						loadData();

					}
				}).setNegativeButton(R.string.btn_dismiss, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();

		} catch (IOException e) {
			// On a write failure nothing is deleted and no dialog appears; the error is only
			// logged.
			VWLog.e(TAG, "File write failed: " + e);
		}

	}















	/**
	 * Merges beacons into beaconMarkers. An unknown local_id gets a new marker colored by its sent
	 * state, and a known one whose sent state changed gets its icon swapped. Markers older than 15
	 * minutes are then pruned, including ones added just above from old database rows.
	 */
	public void createOrUpdateBeacons(List<Beacon> beacons, GoogleMap map) {
		boolean b;
		BeaconInfo beaconInfo;
		for (Beacon beacon : beacons) {
			beaconInfo = beaconMarkers.get(beacon.local_id);
			b = beacon.sent != null;
			if (beaconInfo == null) {
				LatLng latLng = new LatLng(beacon.lat, beacon.lng);
				Marker marker = map.addMarker(new MarkerOptions()
					.icon(b ? sentBitmap : unsentBitmap)
					.position(latLng));
				beaconInfo = new BeaconInfo(b, beacon.effective_at, marker);
				beaconMarkers.put(beacon.local_id, beaconInfo);
			} else if (beaconInfo.sent != b) {
				beaconInfo.marker.setIcon(b ? sentBitmap : unsentBitmap);
			}
		}

		// drop markers older than 15 minutes
		Date cutoff = new Date(System.currentTimeMillis() - 15 * 60 * 1000);
		for (int i = 0; i < beaconMarkers.size(); i++) {
			int key = beaconMarkers.keyAt(i);
			beaconInfo = beaconMarkers.get(key);
			if (beaconInfo.effectiveAt.before(cutoff)) {
				beaconInfo.marker.remove();
				beaconMarkers.remove(key);
				// Removing a key shifts the later entries down one index. Stepping i back makes
				// the next loop pass read the entry that moved into this slot.
				i--;
			}
		}
	}

	/**
	 * Fits the camera to every marker still in beaconMarkers. The first marker seeds a zero-size
	 * bounds box and each later one widens it. With no markers the camera is left alone.
	 */
	public void updateZoom(GoogleMap map, boolean animate) {
		LatLngBounds latLngBounds = null;
		for (int i = 0; i < beaconMarkers.size(); i++) {
			int key = beaconMarkers.keyAt(i);
			BeaconInfo beaconInfo = beaconMarkers.get(key);
			if (latLngBounds == null) {
				latLngBounds = new LatLngBounds(beaconInfo.marker.getPosition(), beaconInfo.marker.getPosition());
			} else {
				latLngBounds = latLngBounds.including(beaconInfo.marker.getPosition());
			}
		}
		if (latLngBounds == null) {
			return;
		}
		// The padding is 50 dp in pixels. For example, a density of 2.0 gives 100 px on each side.
		int padding = (int) (getResources().getDisplayMetrics().density * 50);
		if (animate) {
			map.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
		} else {
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, padding));
		}
	}
}
