/*
 * Lists the jobs stored locally and lets the user pick or delete one. onResume reloads every
 * stored job into a new OfflineJobsListAdapter and passes this fragment as the adapter's delete
 * callback. deleteJob removes the job's rows from the database, then from the shared jobs list,
 * and refreshes the list and its empty view. A row tap is forwarded to the host only when the host
 * is an OfflineJobActivity.
 */
package com.drabelia.android.ui.jobcreator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.model.NewCustomer;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.NewStep;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.List;

public class SelectOfflineJobFragment extends BaseFragment implements AdapterView.OnItemClickListener, OfflineJobsListAdapter.DeleteJobListener {

    private static final String TAG = "vwork.SelectOfflineJobFragment";

    private ListView list;
    /**
     * Set in onResume and null until then.
     */
    private List<NewJob> jobs;

    @Override
    public void deleteJob(NewJob job) {

        try {

            if (job.customer_attributes != null) {
                // The customer row is removed by its local_id key rather than by passing the
                // object.
                Daos.get(NewCustomer.class).deleteById(job.customer_attributes.local_id);
                VWLog.i(TAG,"Deleted customer: %d",job.customer_attributes.local_id);
            }

            for (NewCustomField customField : job.custom_fields_attributes) {
                Daos.get(NewCustomField.class).delete(customField);
            }

            for (NewStep step : job.steps_attributes) {
                Daos.get(NewStep.class).delete(step);
                VWLog.i(TAG,"Deleted step: %d",step.id);
            }

            Daos.get(NewJob.class).delete(job);

            // jobs is the same list the adapter holds, so removing from it changes the adapter's
            // data. The adapter is then told, so the list reads the new count and redraws the rows.
            jobs.remove(job);

            ((OfflineJobsListAdapter) list.getAdapter()).notifyDataSetChanged();

            // The empty view's visibility is also set by hand.
            if (jobs.isEmpty())
                list.getEmptyView().setVisibility(View.VISIBLE);
            else
                list.getEmptyView().setVisibility(View.GONE);

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // This interface is implemented by the activity using this fragment.
    public interface OfflineJobSelectionListener {
        /**
         * Receives the id of the picked job.
         */
        void onOfflineJobSelected(long newJobId);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_offline_job,container,false);
        ViewGroup root = (ViewGroup)v.findViewById(R.id.select_offline_job_root);

        list = (ListView)v.findViewById(R.id.select_offline_job_list);
        // Transparent selector...
        list.setSelector(getResources().getDrawable(R.color.transparent));
        TextView empty = (TextView)v.findViewById(R.id.select_offline_job_empty_view);
        empty.setText(R.string.select_offline_job_empty_text);
        // The list shows this text view whenever the adapter has no rows.
        list.setEmptyView(empty);

        return v;
    }

    @Override public void onResume() {
        super.onResume();

        // Queries every job with no filter on each resume and replaces the adapter, so the list
        // matches the table. If the query fails, the previous adapter stays and the stack trace is
        // printed.
        try {
            QueryBuilder<NewJob,Long> qb = Daos.get(NewJob.class).queryBuilder();

            jobs = Daos.get(NewJob.class).query(qb.prepare());

            list.setAdapter(new OfflineJobsListAdapter(getActivity(),jobs,this));
            list.setOnItemClickListener(this);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

        // Only an OfflineJobActivity host handles the selection
        if (getActivity() instanceof OfflineJobActivity) {
            ((OfflineJobActivity)getActivity()).onOfflineJobSelected(id);
        }
    }
}
