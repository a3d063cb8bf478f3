/*
 * Gives typed access to the views of fragment_select_offline_job: a list, a text view for the
 * empty state, and the RelativeLayout root. inflate builds the view tree without attaching it,
 * adds it to parent on request, then calls bind. bind resolves the two children in order and
 * either returns the holder or throws with the first id it could not find.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentSelectOfflineJobBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final TextView selectOfflineJobEmptyView;

    @NonNull
    public final ListView selectOfflineJobList;

    /**
     * Same object as rootView; bind casts the root once for each constructor argument and passes
     * it to both.
     */
    @NonNull
    public final RelativeLayout selectOfflineJobRoot;

    private FragmentSelectOfflineJobBinding(@NonNull RelativeLayout rootView,
            @NonNull TextView selectOfflineJobEmptyView, @NonNull ListView selectOfflineJobList,
            @NonNull RelativeLayout selectOfflineJobRoot) {
        this.rootView = rootView;
        this.selectOfflineJobEmptyView = selectOfflineJobEmptyView;
        this.selectOfflineJobList = selectOfflineJobList;
        this.selectOfflineJobRoot = selectOfflineJobRoot;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectOfflineJobBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectOfflineJobBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false here so that bind receives the inflated root itself. With
        // true, LayoutInflater would return the parent instead, and the cast in bind would be
        // applied to the wrong view.
        View root = inflater.inflate(R.layout.fragment_select_offline_job, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectOfflineJobBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        // If the empty-view id and the list id are both absent, only the empty-view id is
        // reported, because checking stops at the first miss.
        missingId: {
            id = R.id.select_offline_job_empty_view;
            TextView selectOfflineJobEmptyView = ViewBindings.findChildViewById(rootView, id);
            if (selectOfflineJobEmptyView == null) {
                break missingId;
            }

            id = R.id.select_offline_job_list;
            ListView selectOfflineJobList = ViewBindings.findChildViewById(rootView, id);
            if (selectOfflineJobList == null) {
                break missingId;
            }

            RelativeLayout selectOfflineJobRoot = (RelativeLayout) rootView;

            return new FragmentSelectOfflineJobBinding((RelativeLayout) rootView, selectOfflineJobEmptyView,
                    selectOfflineJobList, selectOfflineJobRoot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
