/*
 * Shows a dialog listing hazard templates, which are hazard rows with is_prototype set, and
 * narrows the list as the user types. onResume runs queryTemplates and hands the resulting cursor
 * to a HazardTemplateListAdapter. RefilterTextWatcher re-runs the same query on each text change
 * and swaps in the new cursor. A tap re-reads the hazard for the tapped row id and passes its uuid
 * to the host activity or parent fragment. A background loader runs a separate template query
 * whose result only decides whether the progress bar gives way to an error message.
 */
package com.drabelia.android.ui.osh;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.HazardDao;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.ui.adapter.HazardTemplateListAdapter;
import com.drabelia.android.ui.dialog.VworkDialogFragment;

import java.sql.SQLException;
import java.util.List;

public class SelectHazardTemplateDialogFragment extends VworkDialogFragment implements
        LoaderManager.LoaderCallbacks<List<Hazard>> {
    /**
     * The view fields are assigned by ButterKnife.bind in onCreateView and must not be read before
     * that call.
     */
    @BindView(R.id.select_template_list)
    ListView list;
    @BindView(R.id.select_template_empty_view)
    ViewGroup empty;
    @BindView(R.id.template_search_dialog)
    TextView filterTextView;
    @BindView(R.id.select_template_empty_view_progress)
    ProgressBar progress;
    @BindView(R.id.select_template_empty_view_text)
    TextView text;
    /**
     * Holds the cursor from the most recent onResume query, which is also the cursor handed to the
     * adapter.
     */
    private Cursor templatesCursor;
    private TemplateSelectionListener listener;

    /**
     * An empty Bundle is attached so that getArguments() is non-null when onResume passes it to
     * initLoader.
     */
    public static SelectHazardTemplateDialogFragment newInstance() {
        SelectHazardTemplateDialogFragment f = new SelectHazardTemplateDialogFragment();
        f.setArguments(new Bundle());
        return f;
    }

    public void setListener(TemplateSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dlg = super.onCreateDialog(savedInstanceState);
        dlg.setTitle(getString(R.string.title_select_hazard_type));
        return dlg;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_template, container, false);
        ButterKnife.bind(this, v);

        // The watcher keeps the ListView rather than an adapter because the adapter is only
        // created later, in onResume, and it may be replaced on each resume.
        filterTextView.addTextChangedListener(new RefilterTextWatcher(list));
        list.setEmptyView(empty);
        // The progress bar stays visible inside the empty view until onLoadFinished hides it.
        progress.setVisibility(ProgressBar.VISIBLE);

        return v;
    }

    @OnClick(R.id.select_template_cancel)
    public void cancelClicked() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // On a repeated resume the previous adapter is first given a null cursor, so it drops
            // its cursor before a new adapter replaces it.
            if (list.getAdapter() != null) {
                ((HazardTemplateListAdapter) list.getAdapter()).changeCursor(null);
            }
            // Re-querying with the text already typed keeps the filter in place when the dialog
            // returns to the foreground.
            if (filterTextView != null) {
                templatesCursor = queryTemplates(filterTextView.getText().toString());
            } else {
                templatesCursor = queryTemplates("");
            }
            final HazardTemplateListAdapter adapter =
                    new HazardTemplateListAdapter(getActivity(), templatesCursor, null);
            list.setAdapter(adapter);
            list.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    try {
                        // The id is the row id the adapter reports for the tapped item. The hazard
                        // is fetched again, restricted to prototypes, so that its uuid can be
                        // delivered instead of the numeric id.
                        HazardDao hazardDao = (HazardDao) Daos.getStringId(Hazard.class);
                        QueryBuilder<Hazard, String> hazardQB = hazardDao.queryBuilder();
                        Where<Hazard, String> where = hazardQB.where();
                        where.and(where.eq("is_prototype", true), where.eq("_id", id));
                        PreparedQuery<Hazard> query = hazardQB.prepare();

                        List<Hazard> hazards = hazardDao.query(query);
                        Hazard hazard = hazards.get(0);

                        if (hazard != null) {
                            // The activity is checked first, so if both the activity and the
                            // parent fragment implement the listener, only the activity is
                            // notified. If neither does, nothing is delivered and the dialog stays
                            // open.
                            if (getActivity() instanceof TemplateSelectionListener) {
                                ((TemplateSelectionListener) getActivity()).onTemplateSelected(hazard.uuid);
                            } else if (getParentFragment() instanceof TemplateSelectionListener) {
                                ((TemplateSelectionListener) getParentFragment()).onTemplateSelected(hazard.uuid);
                            }
                        } else {
                            getDialog().dismiss();
                        }
                    } catch (SQLException e) {
                        // A failed lookup closes the dialog without notifying anyone.
                        e.printStackTrace();
                        getDialog().dismiss();
                    }
                }
            });
            if (filterTextView != null) {
                adapter.setFilterText(filterTextView.getText());
            }
        } catch (SQLException e) {
            // dismissAllowingStateLoss closes the dialog even if its state has already been saved.
            // A plain dismiss could throw in that case.
            dismissAllowingStateLoss();
        }

        // initLoader reuses an existing loader with id 0. forceLoad then starts a fresh background
        // query on every resume, whether or not earlier data exists.
        getLoaderManager().initLoader(0, getArguments(), this);
        Loader<List<Hazard>> loader = getLoaderManager().getLoader(0);
        loader.forceLoad();
    }

    @Override
    public void onDestroyView() {
        if (list != null && list.getAdapter() != null) {
            ((HazardTemplateListAdapter) list.getAdapter()).changeCursor(null);
        }
        super.onDestroyView();
    }

    @Override
    public Loader<List<Hazard>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored, because the loader needs only a context.
        return new HazardTemplateLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Hazard>> loader, List<Hazard> hazards) {
        // A null result means the loader caught an SQLException, so the error text replaces the
        // empty-view message. The progress bar is hidden in both branches.
        if (hazards == null) {
            text.setText(R.string.select_template_error);
            progress.setVisibility(ProgressBar.GONE);
        } else {
            progress.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Being a static nested class, the loader holds no reference to the fragment. It uses the
     * context it was built with only through the superclass.
     */
    public static class HazardTemplateLoader extends AsyncTaskLoader<List<Hazard>> {
        public HazardTemplateLoader(Context context) {
            super(context);
        }

        @Override
        public List<Hazard> loadInBackground() {
            try {
                HazardDao dao = (HazardDao) Daos.getStringId(Hazard.class);

                QueryBuilder<Hazard, String> templateQuery = dao.queryBuilder();
                templateQuery.where().eq("is_prototype", true);
                // SQLite's NOCASE collation compares ASCII letters without case, so "apple" sorts
                // before "Banana".
                templateQuery.orderByRaw("description COLLATE NOCASE");
                return dao.query(templateQuery.prepare());
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        }
    }


    /**
     * Returns an open Android Cursor over the prototype hazards whose description matches the
     * filter. A null or empty filter returns all prototypes. The caller takes over the cursor,
     * normally by handing it to the adapter.
     */
    public Cursor queryTemplates(String filterText) throws SQLException {
        final HazardDao templatesDao = (HazardDao) Daos.getStringId(Hazard.class);
        final QueryBuilder<Hazard, String> templatesBuilder = templatesDao.queryBuilder();

        Where<Hazard, String> where = templatesBuilder.where();

        if (filterText != null && filterText.length() > 0) {
            // For example, "wet floor" splits into "wet" and "floor", and the pattern becomes
            // "%floor%". SQLite's LIKE ignores ASCII case by default.
            final String[] filterParts = TextUtils.split(filterText, " ");
            String filterConcatenated = "";
            // only the last word of the filter ends up in the pattern
            for (String part : filterParts) {
                filterConcatenated = "%" + part + "%";
            }

            where.and(where.like("description", filterConcatenated),
                    where.eq("is_prototype", true)
            );
        } else {
            where.eq("is_prototype", true);
        }

        templatesBuilder.orderByRaw("description COLLATE NOCASE");
        // DISTINCT applies to the whole selected row, so only fully identical rows are merged.
        templatesBuilder.distinct();

        final PreparedQuery<Hazard> query = templatesBuilder.prepare();

        // The raw results are cast to AndroidDatabaseResults to reach the underlying Android
        // Cursor, which the adapter needs. Because it is returned to the caller, the cursor is not
        // closed here.
        return ((AndroidDatabaseResults) templatesDao.iterator(query).getRawResults()).getRawCursor();
    }

    /**
     * A non-static inner class, because it calls queryTemplates on the enclosing fragment.
     */
    public class RefilterTextWatcher implements TextWatcher {
        private final ListView target;

        public RefilterTextWatcher(ListView adapter) {
            target = adapter;
        }

        /**
         * Runs on the main thread on every keystroke, so each change runs a database query
         * synchronously.
         */
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if ((target != null) && (target.getAdapter() != null)) {
                HazardTemplateListAdapter adapter = (HazardTemplateListAdapter) target.getAdapter();
                if (adapter != null) {
                    // The filter text is set before the requery. If the query throws, the adapter
                    // keeps its old cursor while holding the new filter text.
                    adapter.setFilterText(s);
                    Cursor templatesTmpCursor;
                    try {
                        templatesTmpCursor = queryTemplates(String.valueOf(s));
                        adapter.changeCursor(templatesTmpCursor);
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Implemented by the hosting activity or parent fragment. It receives the selected template's
     * uuid.
     */
    public interface TemplateSelectionListener {
        void onTemplateSelected(String templateId);
    }
}
