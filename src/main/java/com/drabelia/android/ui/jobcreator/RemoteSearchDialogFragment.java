package com.drabelia.android.ui.jobcreator;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drabelia.android.R;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the server while the user types, for accounts whose customers or assets are not all
 * held on the device; the customer and asset search dialogs say what is searched and what a
 * picked result does.
 */
abstract class RemoteSearchDialogFragment<T> extends VworkDialogFragment {

    private static final String TAG = "vwork.RemoteSearch";
    /** Typing pause before the server is asked. */
    private static final long SEARCH_DELAY_MS = 500;

    private TextView filter;
    private ListView results;
    private TextView empty;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable searchRunnable = this::startSearch;
    private SearchTask searchTask;

    /** The server's results for the query; an exception means the search failed. */
    abstract List<T> search(String token, String query) throws Exception;

    /** Called with the picked result before the dialog closes. */
    abstract void onPicked(T result);

    /** The text shown when the server finds nothing. */
    abstract int noResultsText();

    /** Ties the search box, the result list and its empty text together; called from onCreateView. */
    void setUp(TextView filter, ListView results, TextView empty, ArrayAdapter<T> adapter) {
        this.filter = filter;
        this.results = results;
        this.empty = empty;
        results.setEmptyView(empty);
        empty.setText("");
        results.setAdapter(adapter);
        results.setOnItemClickListener((parent, view, position, id) -> {
            @SuppressWarnings("unchecked")
            T picked = (T) parent.getItemAtPosition(position);
            if (picked != null) {
                onPicked(picked);
            }
            dismiss();
        });

        filter.addTextChangedListener(new TextWatcher() {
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
    }

    private void startSearch() {
        if (filter == null) return;
        String query = filter.getText().toString().trim();
        if (searchTask != null) searchTask.cancel(true);
        if (query.isEmpty()) {
            showResults(new ArrayList<>(), null);
            return;
        }
        searchTask = new SearchTask(new PrefsHelper(requireContext()).getAccessToken());
        searchTask.execute(query);
    }

    /** A null list means the search failed. */
    @SuppressWarnings("unchecked")
    private void showResults(List<T> found, String query) {
        if (results == null) return;
        ArrayAdapter<T> adapter = (ArrayAdapter<T>) results.getAdapter();
        adapter.clear();
        if (found == null) {
            empty.setText(R.string.error_no_connection);
        } else {
            adapter.addAll(found);
            empty.setText(query == null ? "" : getString(noResultsText()));
        }
    }

    @Override
    public void onDestroyView() {
        handler.removeCallbacks(searchRunnable);
        if (searchTask != null) searchTask.cancel(true);
        filter = null;
        results = null;
        empty = null;
        super.onDestroyView();
    }

    private class SearchTask extends AsyncTask<String, Void, List<T>> {
        private final String token;
        private String query;

        SearchTask(String token) {
            this.token = token;
        }

        @Override
        protected List<T> doInBackground(String... queries) {
            query = queries[0];
            try {
                List<T> found = search(token, query);
                return found != null ? found : new ArrayList<>();
            } catch (Exception e) {
                VWLog.e(TAG, "Search failed", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<T> found) {
            showResults(found, query);
        }
    }
}
