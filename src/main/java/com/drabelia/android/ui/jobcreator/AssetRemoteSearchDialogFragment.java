/*
 * Supplies the asset-specific parts of a RemoteSearchDialogFragment: the layout, the row adapter,
 * the server call and what to do with a pick. onCreateView inflates the binding and gives the
 * search field, list, empty view and an AssetAdapter to setUp. The base class then calls search
 * with a token and the typed query, and calls onPicked with the chosen result. Any exception from
 * the service call is thrown on to the base class.
 */
package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;

import com.drabelia.android.R;
import com.drabelia.android.databinding.AssetItemLayoutBinding;
import com.drabelia.android.databinding.AssetListDialogFragmentBinding;
import com.drabelia.android.model.AssetSearchResult;
import com.drabelia.android.network.rest.VworkServiceInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the assets on the server while the user types, for accounts whose assets are not
 * all held on the device. The picked result goes to the listener.
 */
public class AssetRemoteSearchDialogFragment extends RemoteSearchDialogFragment<AssetSearchResult> {

    public interface OnAssetSearchItemSelectedListener {
        void onAssetSearchItemSelected(AssetSearchResult asset);
    }

    private OnAssetSearchItemSelectedListener listener;

    /**
     * Takes no arguments and the listener is only a field, so after the fragment is recreated
     * picks are dropped until setListener is called again.
     */
    public static AssetRemoteSearchDialogFragment newInstance() {
        return new AssetRemoteSearchDialogFragment();
    }

    public void setListener(OnAssetSearchItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // A dialog exists only when the fragment is shown as one. Embedded, no title is set.
            getDialog().setTitle(R.string.title_select_asset);
        }
        AssetListDialogFragmentBinding binding = AssetListDialogFragmentBinding.inflate(inflater, container, false);
        setUp(binding.assetListSearchDialog, binding.assetListDialogFragmentListView, binding.assetListDialogFragmentEmpty,
                new AssetAdapter(inflater.getContext()));
        return binding.getRoot();
    }

    @Override
    List<AssetSearchResult> search(String token, String query) throws Exception {
        return VworkServiceInstance.get().getAssetsSearch(token, query);
    }

    @Override
    void onPicked(AssetSearchResult asset) {
        // With no listener, the pick is ignored.
        if (listener != null) {
            listener.onAssetSearchItemSelected(asset);
        }
    }

    @Override
    int noResultsText() {
        return R.string.job_assets_none;
    }

    /** Rows of asset_item_layout: name, and the address below it. */
    private static class AssetAdapter extends ArrayAdapter<AssetSearchResult> {
        private final LayoutInflater inflater;

        AssetAdapter(Context context) {
            super(context, R.layout.asset_item_layout, new ArrayList<>());
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is rebound with bind, which finds its views again. Otherwise a new
            // row is inflated.
            AssetItemLayoutBinding row = convertView != null ? AssetItemLayoutBinding.bind(convertView)
                    : AssetItemLayoutBinding.inflate(inflater, parent, false);
            AssetSearchResult asset = getItem(position);
            row.assetItemAssetName.setText(asset.name);
            row.assetItemAssetDescription.setText(asset.address);
            return row.getRoot();
        }
    }
}
