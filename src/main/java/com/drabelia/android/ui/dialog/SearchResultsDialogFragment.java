/*
 * Runs the job search off the main thread and fills the list when it returns. onCreateView sets
 * the query as the title, hides the empty view, wires row taps and starts a SearchTask.
 * onPostExecute passes the sorted results to showResults. onDestroyView cancels the task and
 * releases the binding. A tap opens the job's details and then closes the dialog.
 */
package com.drabelia.android.ui.dialog;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.SearchResult;
import com.drabelia.android.model.SearchableItem;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shows the local jobs that match the search query passed under "QUERY", best match first.
 * Tapping a result opens the job.
 */
public class SearchResultsDialogFragment extends VworkDialogFragment {

    private static final String TAG = "vwork.SearchResults";
    public static final String ARG_QUERY = "QUERY";

    ListView list;

    private TextView emptyView;
    private Unbinder unbinder;
    private SearchTask searchTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.job_details_search_result_fragment, container, false);
        unbinder = ButterKnife.bind(this, v);

        // Without arguments or a query, the title stays unset and search returns an empty list, so
        // the dialog shows only its empty view.
        String query = getArguments() != null ? getArguments().getString(ARG_QUERY) : null;
        if (getDialog() != null && query != null) {
            getDialog().setTitle(query);
        }

        emptyView = v.findViewById(R.id.job_search_result_empty);
        // Stays hidden until showResults attaches it, so "no results" does not show while the
        // search is still running.
        emptyView.setVisibility(View.GONE);

        list.setOnItemClickListener((parent, view, position, id) -> {
            SearchResult result = (SearchResult) parent.getItemAtPosition(position);
            openResult(result);
        });

        searchTask = new SearchTask();
        searchTask.execute(query);
        return v;
    }

    private void openResult(SearchResult result) {
        SearchableItem item = result.getItem();
        Context context = getActivity();
        // Only Job results open anything. getActivity is null once the fragment is detached. The
        // dialog is dismissed either way.
        if (context != null && item instanceof Job) {
            Job job = (Job) item;
            startActivity(JobDetailsActivity.newIntent(context, job._id, job.is_quote, ""));
        }
        dismiss();
    }

    @Override
    public void onDestroyView() {
        // With cancel(true), onPostExecute does not run for this task, and the background thread
        // may be interrupted.
        if (searchTask != null) searchTask.cancel(true);
        if (unbinder != null) unbinder.unbind();
        super.onDestroyView();
    }

    private void showResults(List<SearchResult> results) {
        if (list == null) return;
        list.setAdapter(new ResultAdapter(list.getContext(), results));
        // Attached after the adapter, so the empty view shows only when a finished search found
        // nothing.
        list.setEmptyView(emptyView);
    }

    /**
     * Matches every job (not the templates) against the query and sorts the matches by rank,
     * lowest rank first.
     */
    static List<SearchResult> search(String query) {
        List<SearchResult> results = new ArrayList<>();
        if (query == null) return results;
        try {
            // Loads every non-prototype job in one query. getSearchResult then matches each job
            // and returns null when it does not match.
            List<Job> jobs = Daos.get(Job.class).queryForEq(Job.COLUMN_IS_PROTOTYPE, false);
            for (Job job : jobs) {
                SearchResult result = job.getSearchResult(query);
                if (result != null) {
                    results.add(result);
                }
            }
        } catch (SQLException e) {
            // A database failure is logged, and the results gathered so far are returned, so the
            // dialog shows its empty view instead of failing.
            VWLog.e(TAG, "Unable to search jobs", e);
        }
        // The sort is stable, so jobs with equal ranks keep their database order: ranks 3, 1, 3
        // come out as 1, 3, 3.
        Collections.sort(results, (a, b) -> Integer.compare(a.getRank(), b.getRank()));
        return results;
    }

    private class SearchTask extends AsyncTask<String, Void, List<SearchResult>> {
        @Override
        protected List<SearchResult> doInBackground(String... queries) {
            return search(queries[0]);
        }

        @Override
        protected void onPostExecute(List<SearchResult> results) {
            // Runs on the main thread, so the list can be changed here.
            showResults(results);
        }
    }

    /** Rows of job_search_result_layout: the item's title above the matching snippet. */
    private static class ResultAdapter extends ArrayAdapter<SearchResult> {
        private final LayoutInflater inflater;

        ResultAdapter(Context context, List<SearchResult> results) {
            super(context, R.layout.job_search_result_layout, results);
            inflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Every row uses the same layout, so any recycled row can be reused.
            View row = convertView != null ? convertView
                    : inflater.inflate(R.layout.job_search_result_layout, parent, false);
            SearchResult result = getItem(position);
            ((TextView) row.findViewById(R.id.text1)).setText(result.getItem().getSearchTitle());
            ((TextView) row.findViewById(R.id.text2)).setText(result.getSnippet());
            return row;
        }
    }
}
