/*
 * Shows a searchable list of assets in a dialog and reports the picked asset's id back to the job
 * editor. onResume runs queryAssets with the current search text, puts the cursor in an
 * AssetListAdapter, and sets a click handler that loads the Asset by row id and passes it to
 * selectAsset. RefilterTextWatcher reruns the query on every text change and swaps the adapter's
 * cursor. The assetsCursor field holds the most recently queried cursor so onPause can close it,
 * and an optional customerId narrows results to that customer's assets plus assets with no
 * customer.
 */
package com.drabelia.android.ui.jobcreator;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.AssetDao;
import com.drabelia.android.model.Asset;
import com.drabelia.android.ui.adapter.AssetListAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;

@SuppressWarnings("rawtypes")
public class SelectAssetDialogFragment extends VworkDialogFragment {

    /**
     * Builds the fragment with an empty argument bundle; customer, group ids and listener are
     * supplied afterwards through the setters.
     */
    public static SelectAssetDialogFragment getInstance() {
        SelectAssetDialogFragment fragment = new SelectAssetDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private AssetSelectionListener listener;
    private ArrayList<Long> groupIds;
    /**
     * When set, queryAssets keeps only assets whose customer_id equals it or is null.
     */
    private Number customerId;

    public SelectAssetDialogFragment() {

    }

    public void setListener(AssetSelectionListener listener) {
        this.listener = listener;
    }

    public void setGroupIds(ArrayList<Long> groupIds) {
        this.groupIds = groupIds;
    }

    public void setCustomerId(Number customerId) {
        this.customerId = customerId;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(this.getString(R.string.title_select_asset));
        return dialog;
    }

    @BindView(R.id.asset_search_dialog)
    TextView filterTextView;

    @BindView(R.id.select_asset_list)
    ListView list;

    public static interface AssetSelectionListener {
        void onAssetSelected(long assetId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_asset, container, false);

        ButterKnife.bind(this, v);
        // ButterKnife.bind runs first, so filterTextView and list are already assigned when the
        // watcher is attached.
        filterTextView.addTextChangedListener(new RefilterTextWatcher(list));

        return v;
    }

    @OnClick(R.id.select_asset_cancel)
    public void cancelClicked() {
        dismiss();
    }

    private Cursor assetsCursor;

    @Override
    public void onResume() {
        super.onResume();
        // Requeries on each resume because onPause closes the cursor; the current search text is
        // reused so the list matches what the field shows.
        try { 
            if (filterTextView != null) {
                assetsCursor = this.queryAssets(filterTextView.getText().toString());
            } else {
                assetsCursor = this.queryAssets("");
            }
    
            AssetListAdapter adapter = new AssetListAdapter(this.getActivity(), this.assetsCursor, null);
            list.setAdapter(adapter);
            if (filterTextView != null)
                adapter.setFilterText(filterTextView.getText());
    
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The id the adapter reports for the clicked row is used as the asset's
                        // primary key.
                        Asset asset = Daos.get(Asset.class).queryForId(id);
    
                        SelectAssetDialogFragment.this.selectAsset(asset);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        // If the lookup fails, the dialog closes without a selection.
                        SelectAssetDialogFragment.this.getDialog().dismiss();
                    }
                }
            });
        } catch (SQLException e) {
            // A failed query closes the dialog; the state-loss variant does not throw if the
            // fragment state has already been saved.
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the cursor last stored in assetsCursor; the next onResume opens a new one.
        if (assetsCursor != null && !assetsCursor.isClosed()) {
            assetsCursor.close();
        }
    }

    public void selectAsset(Asset asset) {
        // Looks up the job editor by the tag "edit_job_fragment"; if no fragment has that tag the
        // result is null, instanceof fails and the parent fragment is tried. If neither implements
        // AssetSelectionListener, the dialog closes without reporting.
        JobEditorFragment attachedFragment = (JobEditorFragment) this.getFragmentManager().findFragmentByTag("edit_job_fragment");

        if (attachedFragment instanceof AssetSelectionListener) {
            ((AssetSelectionListener) attachedFragment).onAssetSelected(asset._id);
        } else if (this.getParentFragment() instanceof AssetSelectionListener) {
            ((AssetSelectionListener) this.getParentFragment()).onAssetSelected(asset._id);
        }

        this.dismiss();
    }

    /**
     * Builds and runs an ORMLite query and returns its raw Android cursor, ordered by name without
     * regard to case.
     */
    public Cursor queryAssets(String filterText) throws SQLException {
        AssetDao dao = (AssetDao) Daos.get(Asset.class);
        QueryBuilder builder = dao.queryBuilder();

        Integer nargs = 0;

        if (filterText != null && filterText.length() > 0) {
            Where where = builder.where();

            // Each space-separated term becomes one OR group; numberString keeps only the digits
            // of the whole filter text and, when not empty, adds an _id match to every group. E.g.
            // "pump 12" gives numberString "12" and the groups (name LIKE %pump% OR _id = 12 OR
            // third_party_id LIKE %pump%) and the same with %12%.
            String[] searchTerms = TextUtils.split(filterText, " ");
            String numberString = filterText.replaceAll("[^0-9]", "");
            nargs = searchTerms.length;

            for (String term : searchTerms) {
                term = "%" + term + "%";
                if (TextUtils.isEmpty(numberString)) {
                    where.or(where.like("name", term), where.like("third_party_id", term));
                } else {
                    where.or(where.like("name", term), where.eq("_id", numberString), where.like("third_party_id", term));
                }
            }
            // The customer group counts as one more clause for the final AND.
            if (this.customerId != null) {
                nargs++;
                where.or(where.eq("customer_id", customerId), where.isNull("customer_id"));
            }
            // and(nargs) joins the last nargs clauses with AND, so every term group and the
            // customer group must match; e.g. "pump 12" with a customer set joins three groups.
            if (nargs > 0) {
                where.and(nargs);
            }
        } else if (this.customerId != null || this.groupIds != null) {
            // Without search text, only the customer group is added as a clause.
            Where where = builder.where();
            if (this.customerId != null) {
                where.or(where.eq("customer_id", customerId), where.isNull("customer_id"));
                nargs++;
            }

            // We don't currently filter by ID

            if (nargs > 0)
                where.and(nargs);
        }
        // SQLite's COLLATE NOCASE sorts names ignoring the case of ASCII letters.
        builder.orderByRaw("name COLLATE NOCASE");
        VWLog.i("AssetChooser", builder.prepare().toString());
        // The raw cursor is unwrapped from the iterator's results and handed to the caller, who is
        // responsible for closing it, as onPause does.
        AndroidDatabaseResults resultSet = (AndroidDatabaseResults) dao.iterator(builder.prepare()).getRawResults();
        return resultSet.getRawCursor();
    }

    /**
     * Reruns the asset query on each text change for the list it was given.
     */
    public class RefilterTextWatcher implements TextWatcher {
        private final ListView target;

        public RefilterTextWatcher(ListView target) {
            this.target = target;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ListView v = target;

            // Returns early until onResume has set an adapter on the list.
            if (v == null || v.getAdapter() == null) {
                return;
            }

            AssetListAdapter adapter = (AssetListAdapter) v.getAdapter();
            if (adapter != null) {
                adapter.setFilterText(s);
                try {
                    // Stored in assetsCursor so onPause closes the newest cursor; if the query
                    // fails, the adapter keeps its previous cursor.
                    assetsCursor = SelectAssetDialogFragment.this.queryAssets(String.valueOf(s));
                    adapter.changeCursor(assetsCursor);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    }
}
