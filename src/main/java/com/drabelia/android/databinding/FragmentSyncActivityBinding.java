/*
 * Binds fragment_sync_activity, whose views include four buttons, a list, a frame container, a
 * Material TabLayout and an androidx ViewPager under a LinearLayout root. inflate builds the tree
 * detached, adds it to parent on request, then always hands it to bind. bind resolves the eight
 * children in declaration order and builds the holder only once all of them exist. The fields are
 * final and set once, so a holder keeps the views it was bound to even if the hierarchy later
 * changes.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.drabelia.android.R;

public final class FragmentSyncActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Button syncActivityBumpButton;

    @NonNull
    public final Button syncActivityDoneButton;

    @NonNull
    public final Button syncActivityEmailButton;

    @NonNull
    public final Button syncActivityExportButton;

    @NonNull
    public final ListView syncActivityList;

    /**
     * Declared as FrameLayout, so the view carrying this id in the layout must be a FrameLayout or
     * a subclass, or bind fails with ClassCastException.
     */
    @NonNull
    public final FrameLayout syncActivityMapContainer;

    /**
     * TabLayout and ViewPager come from libraries outside the platform widgets, so their classes
     * must be on the classpath for this binding to load.
     */
    @NonNull
    public final TabLayout syncActivityTabLayout;

    @NonNull
    public final ViewPager syncActivityViewPager;

    private FragmentSyncActivityBinding(@NonNull LinearLayout rootView,
            @NonNull Button syncActivityBumpButton, @NonNull Button syncActivityDoneButton,
            @NonNull Button syncActivityEmailButton, @NonNull Button syncActivityExportButton,
            @NonNull ListView syncActivityList, @NonNull FrameLayout syncActivityMapContainer,
            @NonNull TabLayout syncActivityTabLayout, @NonNull ViewPager syncActivityViewPager) {
        this.rootView = rootView;
        this.syncActivityBumpButton = syncActivityBumpButton;
        this.syncActivityDoneButton = syncActivityDoneButton;
        this.syncActivityEmailButton = syncActivityEmailButton;
        this.syncActivityExportButton = syncActivityExportButton;
        this.syncActivityList = syncActivityList;
        this.syncActivityMapContainer = syncActivityMapContainer;
        this.syncActivityTabLayout = syncActivityTabLayout;
        this.syncActivityViewPager = syncActivityViewPager;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSyncActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the caller must insert getRoot() into a hierarchy
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSyncActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_sync_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSyncActivityBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // The eight checks run in order, and the first absent child decides the message. For
        // example, a missing export button yields sync_activity_export_button even if the list is
        // missing too.
        missingId: {
            id = R.id.sync_activity_bump_button;
            Button syncActivityBumpButton = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityBumpButton == null) {
                break missingId;
            }

            id = R.id.sync_activity_done_button;
            Button syncActivityDoneButton = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityDoneButton == null) {
                break missingId;
            }

            id = R.id.sync_activity_email_button;
            Button syncActivityEmailButton = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityEmailButton == null) {
                break missingId;
            }

            id = R.id.sync_activity_export_button;
            Button syncActivityExportButton = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityExportButton == null) {
                break missingId;
            }

            id = R.id.sync_activity_list;
            ListView syncActivityList = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityList == null) {
                break missingId;
            }

            id = R.id.sync_activity_map_container;
            FrameLayout syncActivityMapContainer = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityMapContainer == null) {
                break missingId;
            }

            id = R.id.sync_activity_tab_layout;
            TabLayout syncActivityTabLayout = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityTabLayout == null) {
                break missingId;
            }

            id = R.id.sync_activity_view_pager;
            ViewPager syncActivityViewPager = ViewBindings.findChildViewById(rootView, id);
            if (syncActivityViewPager == null) {
                break missingId;
            }

            // Here the root is cast only at construction, after all lookups, so any missing child
            // is reported before a root type mismatch.
            return new FragmentSyncActivityBinding((LinearLayout) rootView, syncActivityBumpButton,
                    syncActivityDoneButton, syncActivityEmailButton, syncActivityExportButton,
                    syncActivityList, syncActivityMapContainer, syncActivityTabLayout,
                    syncActivityViewPager);
        }
        // Callers that want to handle a missing view must catch NullPointerException, the type
        // thrown here.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
