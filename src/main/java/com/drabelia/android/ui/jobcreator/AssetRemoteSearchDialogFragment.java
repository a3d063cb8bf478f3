package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.drabelia.android.R;
import com.drabelia.android.databinding.AssetItemLayoutBinding;
import com.drabelia.android.databinding.AssetListDialogFragmentBinding;
import com.drabelia.android.model.AssetSearchResult;
import com.drabelia.android.network.rest.VworkServiceInstance;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the assets on the server while the user types, for accounts whose assets are not
 * all held on the device. The picked result goes to the listener.
 */
public class AssetRemoteSearchDialogFragment extends VworkDialogFragment {

    private static final String TAG = "vwork.AssetRemoteSearch";
    /** Typing pause before the server is asked. */
    private static final long SEARCH_DELAY_MS = 500;

    public interface OnAssetSearchItemSelectedListener {
        void onAssetSearchItemSelected(AssetSearchResult asset);
    }

    private TextView filterTextView;
    private ListView assetList;
    private TextView emptyText;

    private OnAssetSearchItemSelectedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable searchRunnable = this::startSearch;
    private SearchTask searchTask;

    public static AssetRemoteSearchDialogFragment newInstance() {
        return new AssetRemoteSearchDialogFragment();
    }

    public void setListener(OnAssetSearchItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            getDialog().setTitle(R.string.title_select_asset);
        }
        AssetListDialogFragmentBinding binding = AssetListDialogFragmentBinding.inflate(inflater, container, false);
        filterTextView = binding.assetListSearchDialog;
        assetList = binding.assetListDialogFragmentListView;
        emptyText = binding.assetListDialogFragmentEmpty;

        assetList.setEmptyView(emptyText);
        emptyText.setText("");
        assetList.setAdapter(new AssetAdapter(inflater.getContext()));
        assetList.setOnItemClickListener((parent, view, position, id) -> {
            AssetSearchResult asset = (AssetSearchResult) parent.getItemAtPosition(position);
            if (listener != null && asset != null) {
                listener.onAssetSearchItemSelected(asset);
            }
            dismiss();
        });

        filterTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.removeCallbacks(searchRunnable);
                handler.postDelayed(searchRunnable, SEARCH_DELAY_MS);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return binding.getRoot();
    }

    private void startSearch() {
        if (filterTextView == null) return;
        String query = filterTextView.getText().toString().trim();
        if (searchTask != null) searchTask.cancel(true);
        if (query.isEmpty()) {
            showResults(new ArrayList<>(), null);
            return;
        }
        searchTask = new SearchTask(new PrefsHelper(requireContext()).getAccessToken());
        searchTask.execute(query);
    }

    /** A null list means the search failed. */
    private void showResults(List<AssetSearchResult> results, String query) {
        if (assetList == null) return;
        AssetAdapter adapter = (AssetAdapter) assetList.getAdapter();
        adapter.clear();
        if (results == null) {
            emptyText.setText(R.string.error_no_connection);
        } else {
            adapter.addAll(results);
            emptyText.setText(query == null ? "" : getString(R.string.job_assets_none));
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(searchRunnable);
        if (searchTask != null) searchTask.cancel(true);
        filterTextView = null;
        assetList = null;
        emptyText = null;
        super.onDestroyView();
    }

    private class SearchTask extends AsyncTask<String, Void, List<AssetSearchResult>> {
        private final String token;
        private String query;

        SearchTask(String token) {
            this.token = token;
        }

        @Override
        protected List<AssetSearchResult> doInBackground(String... queries) {
            query = queries[0];
            try {
                List<AssetSearchResult> results = VworkServiceInstance.get().getAssetsSearch(token, query);
                return results != null ? results : new ArrayList<>();
            } catch (Exception e) {
                VWLog.e(TAG, "Asset search failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<AssetSearchResult> results) {
            showResults(results, query);
        }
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
            AssetItemLayoutBinding row = convertView != null ? AssetItemLayoutBinding.bind(convertView)
                    : AssetItemLayoutBinding.inflate(inflater, parent, false);
            AssetSearchResult asset = getItem(position);
            row.assetItemAssetName.setText(asset.name);
            row.assetItemAssetDescription.setText(asset.address);
            return row.getRoot();
        }
    }
}
