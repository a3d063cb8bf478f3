/*
 * Wraps the inflated fragment_select_asset layout and hands out typed references to its search
 * field, cancel button and list, so callers need no repeated findViewById calls. Both inflate
 * overloads end in bind, which looks up each child once. If a child is absent, bind throws a
 * NullPointerException naming the first absent id; otherwise it builds a holder whose fields are
 * all final. The root view fills two fields, rootView and selectAssetRoot.
 */
package com.drabelia.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.drabelia.android.R;

public final class FragmentSelectAssetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final EditText assetSearchDialog;

    @NonNull
    public final Button selectAssetCancel;

    @NonNull
    public final ListView selectAssetList;

    /**
     * Holds the very same LinearLayout object as rootView, because bind passes one cast root for
     * both constructor arguments.
     */
    @NonNull
    public final LinearLayout selectAssetRoot;

    private FragmentSelectAssetBinding(@NonNull LinearLayout rootView, @NonNull EditText assetSearchDialog,
            @NonNull Button selectAssetCancel, @NonNull ListView selectAssetList,
            @NonNull LinearLayout selectAssetRoot) {
        this.rootView = rootView;
        this.assetSearchDialog = assetSearchDialog;
        this.selectAssetCancel = selectAssetCancel;
        this.selectAssetList = selectAssetList;
        this.selectAssetRoot = selectAssetRoot;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentSelectAssetBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent means the root gets no layout params from a container and is attached
        // nowhere, so the caller must place getRoot() itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentSelectAssetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation never attaches here; parent is passed only so the root gets layout params
        // suited to it, and the addView below does any attaching. A true attachToParent with a
        // null parent fails with a NullPointerException at that call.
        View root = inflater.inflate(R.layout.fragment_select_asset, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentSelectAssetBinding bind(@NonNull View rootView) {
        // Each lookup stores its id first so a missing view can be named in the exception.
        int id;
        missingId: {
            id = R.id.asset_search_dialog;
            EditText assetSearchDialog = ViewBindings.findChildViewById(rootView, id);
            if (assetSearchDialog == null) {
                break missingId;
            }

            id = R.id.select_asset_cancel;
            Button selectAssetCancel = ViewBindings.findChildViewById(rootView, id);
            if (selectAssetCancel == null) {
                break missingId;
            }

            id = R.id.select_asset_list;
            ListView selectAssetList = ViewBindings.findChildViewById(rootView, id);
            if (selectAssetList == null) {
                break missingId;
            }

            // The root is not searched for but cast, so a layout whose top element is not a
            // LinearLayout throws ClassCastException here.
            LinearLayout selectAssetRoot = (LinearLayout) rootView;

            return new FragmentSelectAssetBinding((LinearLayout) rootView, assetSearchDialog, selectAssetCancel,
                    selectAssetList, selectAssetRoot);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
