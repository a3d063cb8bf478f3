package com.drabelia.android.ui.jobdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CannedResponseDao;
import com.drabelia.android.model.CannedResponse;
import com.drabelia.android.ui.dialog.VworkDialogFragment;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog listing canned responses. A tap reports the chosen response's id with the job id set
 * through setJobId, then closes.
 */
public class SelectReasonFragment extends VworkDialogFragment {

	@BindView(R.id.decline_select_reason_list)
	ListView list;
    List<CannedResponse> cannedResponses;
    private ReasonSelectedListener listener;
    private long jobId;

    public void setListener(ReasonSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * jobId lives only in this field, not in the arguments, so an instance recreated by the system
	 * reports 0.
	 */
	public void setJobId(long jobId) {
		this.jobId = jobId;
	}

	public static SelectReasonFragment getInstance() {
		SelectReasonFragment f = new SelectReasonFragment();

		Bundle args = new Bundle();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_select_reason, container, false);
		ButterKnife.bind(this, view);

		getDialog().setTitle(R.string.reason_for_decline_title);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The list is reloaded from the database each time the dialog resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();

		try {
            CannedResponseDao dao = (CannedResponseDao) Daos.get(CannedResponse.class);

            // order by value, ignoring case
            QueryBuilder<CannedResponse, Long> queryBuilder = dao.queryBuilder();
            queryBuilder.orderByRaw("value COLLATE NOCASE");

            cannedResponses = dao.query(queryBuilder.prepare());

        } catch (SQLException e) {
			e.printStackTrace();
			dismiss();
			return;
		}

        if (cannedResponses != null) {
			// This second sort ignores case, keeping the NOCASE order: "apple" comes
			// before "Zebra".
			Collections.sort(cannedResponses, new Comparator<CannedResponse>() {
				@Override
				public int compare(CannedResponse lhs, CannedResponse rhs) {
					return lhs.value.compareToIgnoreCase(rhs.value);
				}
			});

			list.setAdapter(new CannedResponseListAdapter(getActivity(), cannedResponses));
		}

		// The id passed to onReasonSelected is the adapter's row id for the tapped item.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (listener != null) {
						listener.onReasonSelected(id, jobId);
					}

					dismiss();
				}
		});
	}

	public interface ReasonSelectedListener {
		void onReasonSelected(long responseId, long jobId);
	}
}
