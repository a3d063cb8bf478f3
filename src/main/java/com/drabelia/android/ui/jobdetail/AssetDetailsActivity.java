/*
 * Shows one stored asset read-only. onCreate reads the asset and job ids from the intent and loads
 * both through the DAOs into an AssetViewModel. If the asset has a location it drops a map marker,
 * and then it builds a vertical list of labelled custom-field views. Fields that follow a section
 * header go into a collapsible container under that header. The header click listeners, the
 * auto-collapse pass and expandedSections share that list and find headers and containers through
 * the view tags "head_<uuid>" and "<uuid>". The CustomFieldHost callbacks have empty bodies.
 */
package com.drabelia.android.ui.jobdetail;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.location.Location;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Asset;
import com.drabelia.android.model.AssetViewModel;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.CustomFieldHost;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.ui.component.ImageCustomFieldView;
import com.drabelia.android.util.ConnectivityManager;
import com.drabelia.android.util.CustomFieldFileManager;
import com.drabelia.android.util.EdgeToEdgeHelper;
import com.drabelia.android.util.VWLog;
import com.drabelia.android.viewbuilder.CustomFieldLabeller;
import com.drabelia.android.viewbuilder.CustomFieldViewBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class AssetDetailsActivity extends TrackedActionBarActivity implements CustomFieldHost {
    /**
     * Intent extra keys. A missing extra is read as 0 in onCreate.
     */
    private static final String EXTRA_ASSET_ID = "ASSET_ID";
    private static final String EXTRA_JOB_ID = "JOB_ID";
    private long assetId;
    private long jobId;
    private AssetViewModel assetViewModel;
    MapFragment mapFragment;
    LinearLayout fieldContainer;
    ScrollView customFieldScrollView;
    private CustomFieldFileManager fileManager;
    /**
     * UUIDs of section headers. It is filled while views are built and changed by header clicks
     * and by auto-collapse, and it stays null until the first section header is seen.
     */
    private ArrayList<String> expandedSections;

    /**
     * The order matters: views are bound, the view model is loaded, views are built, insets are
     * applied, and then auto-collapse runs, which needs the section containers that createViews
     * has already added.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_details);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        assetId = getIntent().getLongExtra(EXTRA_ASSET_ID, 0);
        jobId = getIntent().getLongExtra(EXTRA_JOB_ID, 0);
        fieldContainer = (LinearLayout) findViewById(R.id.custom_fields_container);
        customFieldScrollView = (ScrollView) findViewById(R.id.custom_field_scrollview);
        fileManager = new CustomFieldFileManager();
        // Must run before createViews, which iterates the view model's custom fields. Without a
        // stored asset there is nothing to show, and the screen closes.
        initializeViewModel();
        if (assetViewModel == null) {
            finish();
            return;
        }
        createViews();

        // Setup edge-to-edge for custom_fields_wrapper
        EdgeToEdgeHelper.setupEdgeToEdge(this);
        EdgeToEdgeHelper.applyStatusBarInsets(findViewById(R.id.custom_fields_wrapper));
        
        // Auto-collapse sections on first load if preference is enabled
        if (App.prefs().autoHideSections()) {
            autoCollapseSectionsWithCf(null);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's Up arrow closes this screen instead of navigating to a parent.
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Determine how to load the asset data
     */
    private void initializeViewModel() {
        // Loads the asset and its job by id. assetViewModel stays null when no asset row is found
        // or the query throws, and onCreate then finishes. The asset's job reference is set to the
        // loaded Job, and the first job custom field labelled exactly "Asset Image", if there is
        // one, is passed to the view model as an Optional.
        Asset asset;

        try {
            asset = Daos.get(Asset.class).queryForId(assetId);
            Job job = Daos.get(Job.class).queryForId(jobId);
            if (asset != null) {
                asset.job = job;
                Optional<CustomField>assetCustomField = job.getCustom_fields().stream().filter(customField -> "Asset Image".equals(customField.label)).findFirst();

                assetViewModel = new AssetViewModel(asset, assetCustomField);
                initializeMap(assetViewModel.getLocation());
            }
        } catch (SQLException e) {
            // A database failure is only printed, so the caller sees a null view model.
            e.printStackTrace();
        }
    }


    private void initializeMap(Location location) {
        // With no location, the map fragment gets no marker and no camera move.
        if (location != null) {
            // Looked up through the platform fragment manager, to match the platform MapFragment
            // type.
            mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            mapFragment
                    .getMapAsync(map -> {
                var latLng = new LatLng(location.getLatitude(), location.getLongitude());
                map.addMarker(new MarkerOptions().position(latLng).title("Asset Location"));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            });
        }
    }

    /**
     * Set up the list of views prior to displaying to the user.
     * Add each view in a scrollview with little whitespace between them.
     */
    public void createViews() {
        // Builds one view per visible field in model order. Fields before the first header, and
        // every header, go straight into fieldContainer; all other fields go into the container of
        // the latest header. Example: fields A, H1, B, C, H2, D give fieldContainer the children
        // A, H1, [B, C], H2, [D], where each bracket is a LinearLayout tagged with its header's
        // UUID.
        String currentSectionId = null;
        LinearLayout currentSectionContainer = null;
        // Clearing first lets this method run again without duplicating views.
        fieldContainer.removeAllViews();
        fieldContainer.setOrientation(LinearLayout.VERTICAL);
        View view;
        Set<String> permissions = App.permissions();

        for (CustomField customField : assetViewModel.getCustomFields()) {
            boolean isHidden = customField.isHidden();
            if (isHidden) continue;
            // Setup display value for read-only view (disable editing)
            customField.read_only = true;
            // Connectivity is read again for each field and passed to the builder.
            NetworkInfo activeNetwork = ConnectivityManager.getNetworkInfo();
            boolean isOnline = activeNetwork != null && activeNetwork.isConnected();
            view = CustomFieldViewBuilder.buildView(customField, this, permissions, this, isOnline);
            // A field the builder cannot render is skipped and takes no place in any section.
            if (view == null)
                continue;

            // We handle section header labels differently
            if (!"section_header".equals(customField.getType())) {
                // Headers keep their own layout; every other view is wrapped with a label.
                view = CustomFieldLabeller.label(view, customField, AssetDetailsActivity.this, true, true);
            }
            // The inner field view carries the field UUID as its tag, and it gets an accessibility
            // description built from the field label.
            View customFieldView = view.findViewWithTag(customField.getUUID());
            if (customFieldView != null){
                customFieldView.setContentDescription(getString(R.string.custom_field_content_description_prefix, customField.getLabel() ));
            }
            
            // Update image field value for read-only view
            if ("image".equals(customField.getType())) {
                updateImageFieldValue(customField, view);
            }

            // Non section header fields go into the current section container, if there is one
            if (!"section_header".equals(customField.getType()) && currentSectionContainer != null) {
                currentSectionContainer.addView(view);
            } else {
                if ("section_header".equals(customField.getType())) {
                    // Need to define a tag so we can do a search to hide by section
                    view.setTag(String.format("head_%s", customField.getUUID()));
                }
                fieldContainer.addView(view);
            }

            if ("section_header".equalsIgnoreCase(customField.getType())) {
                if (expandedSections == null) {
                    expandedSections = new ArrayList<>();
                }

                // A header with the same UUID as the current section opens no new container, so
                // its fields keep going into the existing one.
                if (!StringUtils.equals(customField.getUUID(), currentSectionId)) {

                    currentSectionId = customField.getUUID();
                    //  Add the container
                    expandedSections.add(currentSectionId);
                    currentSectionContainer = new LinearLayout(getApplicationContext());
                    // set tag so we can lookup by this ID
                    currentSectionContainer.setTag(currentSectionId);
                    currentSectionContainer.setOrientation(LinearLayout.VERTICAL);
                    currentSectionContainer.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The container is added right after its header view, so it appears beneath
                    // it.
                    fieldContainer.addView(currentSectionContainer);
                    setSectionHeader(customField, currentSectionId, currentSectionContainer, view);

                }

            }
        }



    }

    /**
     * Sets the starting state of one section from expandedSections and installs the header's tap
     * toggle. It relies on the header view containing custom_field_section_header_button and
     * badge_textview.
     */
    public void setSectionHeader(final CustomField finalCustomField, final String finalCurrentSectionId, final LinearLayout finalCurrentSectionContainer, final View finalSectionHeader) {
        // A listed section is shown with its arrow at 180 degrees; any other is hidden with its
        // arrow at 0.
        if (expandedSections != null && expandedSections.contains(finalCurrentSectionId)) {
            finalCurrentSectionContainer.setVisibility(View.VISIBLE);
            View headerImageView = finalSectionHeader.findViewById(R.id.custom_field_section_header_button);
            headerImageView.setRotation(180);
        } else {
            finalCurrentSectionContainer.setVisibility(View.GONE);
            View headerImageView = finalSectionHeader.findViewById(R.id.custom_field_section_header_button);
            headerImageView.setRotation(0);
        }

        // Always hide badge for asset details
        TextView badge = finalSectionHeader.findViewById(R.id.badge_textview);
        badge.setVisibility(View.GONE);

        finalSectionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hide the keyboard
                Activity activity = (Activity) view.getContext();
                App.hideSoftKeyboard(activity, activity.getCurrentFocus());

                // Each tap switches the container between VISIBLE and GONE and animates the arrow
                // over 200 ms. Hiding turns the arrow from 0 to 180 degrees and adds the UUID to
                // expandedSections; showing turns it from 180 to 360 degrees and removes the UUID.
                if (finalCurrentSectionContainer.getVisibility() == View.VISIBLE) {
                    // Animate from 0 to 180 deg for arrow
                    finalCurrentSectionContainer.setVisibility(View.GONE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(finalSectionHeader.findViewById(R.id.custom_field_section_header_button), "rotation", 0f, 180f);
                    animator.setDuration(200);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    expandedSections.add(finalCurrentSectionId);
                }
                else {
                    // Animate from 180 to 360 deg for arrow
                    finalCurrentSectionContainer.setVisibility(View.VISIBLE);
                    ObjectAnimator animator = ObjectAnimator.ofFloat(finalSectionHeader.findViewById(R.id.custom_field_section_header_button), "rotation", 180f, 360f);
                    animator.setDuration(200);
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.start();
                    expandedSections.remove(finalCurrentSectionId);
                    // With auto-hide on, opening one section collapses all the others, skipping
                    // this header's own field, and then scrolls to the header.
                    if (App.prefs().autoHideSections()){
                        autoCollapseSectionsWithCf(finalCustomField);
                        // The scroll is posted 100 ms later on the main thread, so the header's Y
                        // is read after the other sections have been hidden.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Get the Y position of the finalSectionHeader view
                                int scrollToY = (int) finalSectionHeader.getY();

                                customFieldScrollView.smoothScrollTo(0, scrollToY);
                            }
                        }, 100); // Delay in milliseconds
                    }

                }
            }
        });
    }

    /**
     * Dynamically auto collapse a section. This is a GUI realtime event.
     */
    private void autoCollapseSectionsWithCf(CustomField customFieldForExpand) {
        // Hides the container of every rendered section header except the one whose field id
        // matches customFieldForExpand; passing null collapses all of them. Each collapsed UUID is
        // added to expandedSections, which createViews has already created for the first header,
        // and its arrow turns from 0 to 180 degrees on a later main-loop turn.
        for (CustomField customField : assetViewModel.getCustomFields()) {

            // Ids are compared by their string forms, so a match does not depend on the id objects
            // being the same instance.
            if (customFieldForExpand != null && (customField.id.toString().equals(customFieldForExpand.id.toString()))) {
                continue;
            }

            LinearLayout sectionContainer = null;

            // Only section headers have a section container to look up
            if ("section_header".equalsIgnoreCase(customField.getType())) {
                try {
                    // The UUID tag may resolve to the section container itself. If the found view
                    // is not a LinearLayout, its parent is used instead. A header that was not
                    // shown (hidden, or not rendered) has no view and no container.
                    View sectionHeader = fieldContainer.findViewWithTag(customField.getUUID());
                    if (sectionHeader != null && !(sectionHeader instanceof LinearLayout)) {
                        sectionContainer = (LinearLayout) sectionHeader.getParent();
                    } else {
                        sectionContainer = (LinearLayout) sectionHeader;
                    }
                } catch (NumberFormatException e) {
                    VWLog.i("TAG", e.getMessage());
                }
            }

            // Only rendered section headers reach this step; other fields, and headers without a
            // view, leave sectionContainer null.
            if (sectionContainer != null) {
                sectionContainer.setVisibility(View.GONE);
                expandedSections.add(customField.getUUID());
                // The header is found by the "head_" tag set in createViews, which is separate
                // from the container's plain UUID tag.
                final View headerToAnimate = fieldContainer.findViewWithTag(String.format("head_%s", customField.getUUID()));
                final View headerToAnimateButton = headerToAnimate.findViewById(R.id.custom_field_section_header_button);
                if (headerToAnimateButton != null) {
                    // Posted rather than started directly, so the animation begins after this loop
                    // has finished.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(headerToAnimateButton, "rotation", 0f, 180f);
                            animator.setDuration(200);
                            animator.setInterpolator(new DecelerateInterpolator());
                            animator.start();
                        }
                    });
                }
            }
        }
    }

    
    /**
     * Update image field value for read-only view
     */
    private void updateImageFieldValue(CustomField field, View rootView) {
        // Checked again here so it can be called for any field. A PDF field shows its stored
        // thumbnail, or the PDF icon when there is none; any other image field shows its thumbnail
        // or is set empty. Nothing changes when rootView holds no view tagged with the field UUID.
        if (!field.getType().equals("image") || field.isHidden()) {
            return;
        }
        
        ImageCustomFieldView imageCustomFieldView = rootView.findViewWithTag(field.getUUID());
        
        if (field.isPDFType()) {
            if (imageCustomFieldView != null) {
                File thumbnail = fileManager.getThumbnailIfExists(field);
                if (thumbnail == null) {
                    imageCustomFieldView.setImageDrawable(getResources().getDrawable(R.drawable.pdf_icon));
                } else {
                    // The authority must match the FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri fileUri = FileProvider.getUriForFile(this, "com.drabelia.android.provider", thumbnail);
                    imageCustomFieldView.setImageURI(fileUri);
                }
            }
        } else {
            if (imageCustomFieldView != null) {
                File thumbnail = fileManager.getThumbnailIfExists(field);
                if (thumbnail != null) {
                    Uri fileUri = FileProvider.getUriForFile(this, "com.drabelia.android.provider", thumbnail);
                    imageCustomFieldView.setImageURI(fileUri);
                } else {
                    if (imageCustomFieldView != null) {
                        VWLog.i("TAG", "Loading empty view %s", imageCustomFieldView);
                        imageCustomFieldView.setEmpty();
                    }
                }
            }
        }
    }
    
    
    // CustomFieldHost implementation
    @Override
    public void onSignatureFieldEdited(String customFieldUUID, String localFilename, String link) {
        // Signature editing not allowed in read-only mode
    }
    
    @Override
    public void onImageFieldEdited(String customFieldUUID) {
        // Image editing not allowed in read-only mode
    }
    
    @Override
    public void onCheckboxFieldEdited(String customFieldUUID, boolean checked) {
        // Checkbox editing not allowed in read-only mode
    }
    
    @Override
    public void onMultiSelectFieldEdited(String customFieldUUID, ArrayList<String> checkedItems) {
        // Multi-select editing not allowed in read-only mode
    }
    
    @Override
    public void onSelectFieldEdited(String customFieldUUID, String selectedItem) {
        // Select editing not allowed in read-only mode
    }
    
    @Override
    public void onPickListEdited(String customFieldUUID, String selectedValue) {
        // Pick list editing not allowed in read-only mode
    }
    
    /**
     * Returning false tells the field views that the job is not completed.
     */
    @Override
    public boolean isJobCompleted() {
        // Asset details are always read-only
        return false;
    }
    
    /**
     * Gives field views the support FragmentManager for any fragments they show.
     */
    @Override
    public FragmentManager getCustomFieldFragmentManager() {
        // Return the activity's FragmentManager
        return getSupportFragmentManager();
    }
}
