/*
 * Dialog that lists workers a job can be reassigned to and reports the one the user taps.
 * getInstance packs the group ids, required tag ids and planned start into arguments, and onCreate
 * reads them back. onCreateView then binds the list and the tag notice, and onViewCreated shows
 * that notice only when tags are required. Each onResume queries all workers except the signed-in
 * user, limits them to members of the given groups when any are given, narrows them through
 * TagUtil.findMatchingWorkers, then sorts and shows them. A tap passes the row id to the listener,
 * if one is set, and closes the dialog.
 */
package com.drabelia.android.ui.jobdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.GroupDao;
import com.drabelia.android.db.dao.WorkerDao;
import com.drabelia.android.model.Group;
import com.drabelia.android.model.Worker;
import com.drabelia.android.ui.dialog.VworkDialogFragment;
import com.drabelia.android.util.Bundles;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.TagUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectWorkerFragment extends VworkDialogFragment {

    @BindView(R.id.reassign_select_worker_list)
    ListView list;
    @BindView(R.id.reassign_tag_info)
    TextView tagInfo;
    /**
     * Rebuilt on every onResume and checked for null after tag filtering; when it is null, no
     * adapter is set.
     */
    List<Worker> workers;
    List<Long> tagIds;
    List<Long> group_ids;
    Date plannedStartAt;
    /**
     * Optional; without it, a tap only dismisses the dialog.
     */
    private WorkerSelectedListener listener;

    public void setListener(WorkerSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The keys used here must match the ones onCreate reads. An empty group list turns off the
     * group filter, and an empty tag list hides the tag notice.
     */
    public static SelectWorkerFragment getInstance(ArrayList<Long> groups, List<Long> tagIds, Date plannedStartAt) {
        SelectWorkerFragment swf = new SelectWorkerFragment();
        Bundle args = new Bundle();
        Bundles.putLongList("tagIds", tagIds, args);
        Bundles.putLongList("groups", groups, args);
        Bundles.putDate("plannedStartAt", plannedStartAt, args);
        swf.setArguments(args);
        return swf;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // tagIds is already filled here because onCreate runs before the view is created.
        if (tagIds != null && !tagIds.isEmpty()) {
            tagInfo.setVisibility(View.VISIBLE);
        } else {
            tagInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_select_worker, parent, false);
        ButterKnife.bind(this, v);
        getDialog().setTitle(R.string.reassign_select_worker_title);
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.tagIds = Bundles.getLongList("tagIds", getArguments());
            this.group_ids = Bundles.getLongList("groups", getArguments());
            this.plannedStartAt = Bundles.getDate("plannedStartAt", getArguments());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        PrefsHelper prefs = new PrefsHelper(getActivity());
        try {
            WorkerDao workerDao = (WorkerDao) Daos.get(Worker.class);
            GroupDao groupDao = (GroupDao) Daos.get(Group.class);

            // Filter by group if it exists, else include everything
            if (this.group_ids != null && !this.group_ids.isEmpty()) {
                QueryBuilder<Group, Long> builder = groupDao.queryBuilder();
                builder.where().in("id", group_ids);
                PreparedQuery<Group> query = builder.prepare();
                List<Group> groups = groupDao.query(query);
                // A set merges members shared by several groups, so a worker in two groups is
                // listed once; for example, user_ids [3, 5] and [5, 8] give {3, 5, 8}.
                Set<Long> ids = new HashSet<>();
                for (Group g : groups) {
                    ids.addAll(g.user_ids);
                }

                QueryBuilder<Worker, Long> workerBuilder = workerDao.queryBuilder();
                // Both branches exclude the signed-in user's id, read from PrefsHelper.
                workerBuilder.where()
                        .ne("id", prefs.getUserId())
                        .and().in("id", ids);
                workerBuilder.orderByRaw("name COLLATE NOCASE");
                workers = workerDao.query(workerBuilder.prepare());
            } else {
                QueryBuilder<Worker, Long> workerBuilder = workerDao.queryBuilder();
                workerBuilder.where().ne("id", prefs.getUserId());
                workerBuilder.orderByRaw("name COLLATE NOCASE");
                workers = workerDao.query(workerBuilder.prepare());
            }

            if (tagIds != null && !tagIds.isEmpty()) {
                // Both the plural form and the number come from the count of required tags; for
                // example, 2 tags picks the plural string with 2 filled in.
                tagInfo.setText(getResources().getQuantityString(R.plurals.reassign_required_tags, tagIds.size(), tagIds.size()));
            }
        } catch (SQLException e) {
            // On a database error the dialog closes and returns early, so the list gets no adapter
            // and no click handler.
            e.printStackTrace();
            dismiss();
            return;
        }

        // Placed after the try so the tag and start-date filter applies to the result of either
        // query.
        workers = TagUtil.findMatchingWorkers(workers, tagIds, plannedStartAt);

        if (workers != null) {
            // This replaces the database order: String.compareTo is case-sensitive, so "Bob" sorts
            // before "alice" because 'B' (66) is below 'a' (97), while the NOCASE query had put
            // alice first.
            Collections.sort(workers, new Comparator<Worker>() {
                @Override
                public int compare(Worker worker, Worker other) {
                    return worker.name.compareTo(other.name);
                }
            });
            list.setAdapter(new WorkerListAdapter(getActivity(), workers));
        }
        // Registered again on each resume, replacing the previous listener; id is whatever
        // WorkerListAdapter reports for the row, and it is passed on as the worker id.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, final long id) {
                if (SelectWorkerFragment.this.listener != null) {
                    SelectWorkerFragment.this.listener.onWorkerSelected(id);
                }
                dismiss();
            }
        });
    }

    /**
     * Callback that receives the id of the tapped worker row.
     */
    public interface WorkerSelectedListener {
        void onWorkerSelected(long workerId);
    }
}
