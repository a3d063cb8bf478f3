/*
 * Binds fragment_select_reason, whose one named child is a ListView under a LinearLayout root.
 * With a single lookup, bind skips the labelled-block pattern and throws directly when the list is
 * absent. inflate always goes through bind, so every holder returned has a non-null list.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentSelectReasonBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView declineSelectReasonList;

    private FragmentSelectReasonBinding(@NonNull LinearLayout rootView,
            @NonNull ListView declineSelectReasonList) {
        this.rootView = rootView;
        this.declineSelectReasonList = declineSelectReasonList;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectReasonBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectReasonBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_select_reason, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectReasonBinding bind(@NonNull View rootView) {
        int id = R.id.decline_select_reason_list;
        ListView declineSelectReasonList = ViewBindings.findChildViewById(rootView, id);
        if (declineSelectReasonList == null) {
            // getResourceName turns the numeric id into its full name in package:type/entry form,
            // so the message names decline_select_reason_list rather than an integer.
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast comes after the lookup, so a missing list is reported before a wrong root type
        // would be.
        return new FragmentSelectReasonBinding((LinearLayout) rootView, declineSelectReasonList);
    }
}
