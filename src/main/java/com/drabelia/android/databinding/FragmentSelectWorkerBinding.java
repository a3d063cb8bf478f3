/*
 * Binds fragment_select_worker: a ListView and a TextView under a LinearLayout root. The two
 * inflate overloads end in bind, which finds both children, then casts the root and builds the
 * holder. The holder keeps no second field for the root, so callers reach it only through getRoot.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentSelectWorkerBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView reassignSelectWorkerList;

    @NonNull
    public final TextView reassignTagInfo;

    private FragmentSelectWorkerBinding(@NonNull LinearLayout rootView,
            @NonNull ListView reassignSelectWorkerList, @NonNull TextView reassignTagInfo) {
        this.rootView = rootView;
        this.reassignSelectWorkerList = reassignSelectWorkerList;
        this.reassignTagInfo = reassignTagInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectWorkerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectWorkerBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is made detached even when attachToParent is true. Adding it with addView
        // afterwards keeps bind's argument the new layout root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_select_worker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectWorkerBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        missingId: {
            id = R.id.reassign_select_worker_list;
            ListView reassignSelectWorkerList = ViewBindings.findChildViewById(rootView, id);
            if (reassignSelectWorkerList == null) {
                break missingId;
            }

            id = R.id.reassign_tag_info;
            TextView reassignTagInfo = ViewBindings.findChildViewById(rootView, id);
            if (reassignTagInfo == null) {
                break missingId;
            }

            // The root cast happens only after both lookups pass, so a missing child is reported
            // ahead of a wrong root type.
            return new FragmentSelectWorkerBinding((LinearLayout) rootView, reassignSelectWorkerList,
                    reassignTagInfo);
        }
        // Any break lands here with id still set to the failed lookup, so the message names that
        // id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
