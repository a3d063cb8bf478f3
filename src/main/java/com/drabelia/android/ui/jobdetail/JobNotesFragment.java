/*
 * Shows a job's notes in a list and lets the user add, edit and delete them. Each change is
 * written to the local database as a JobNote row plus a JobNoteUpdate record. The job comes from
 * the hosting activity, which must implement TabbedJobParent. update pulls the job and refreshes
 * the add button and adapter; it runs on resume and on each data reload. Edits and deletions
 * arrive through the editor dialog and adapter callbacks, and then ask the parent to reload.
 */
package com.drabelia.android.ui.jobdetail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.drabelia.android.App;
import com.drabelia.android.R;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.JobNoteUpdate;
import com.drabelia.android.ui.BaseFragment;
import com.drabelia.android.util.Arguments;
import com.drabelia.android.util.JobStateChecker;

import java.sql.SQLException;

public class JobNotesFragment extends BaseFragment implements TabbedJobChild, NoteEditorDialogFragment.Listener, JobNotesListAdapter.NoteDeletionListener {

    @BindView(R.id.job_notes_empty)
    TextView jobNotesEmpty;

    @BindView(R.id.job_notes_list)
    ListView jobNotesList;

    @BindView(R.id.job_notes_fab)
    FloatingActionButton fab;


    private Job job;

    private JobNotesListAdapter adapter;

    /**
     * Shared by both dialog-opening paths and by onResume, which finds a live dialog by this tag.
     */
    private static final String TAG_NOTES_EDITOR = "notes_editor";

    /**
     * Kept public and empty because the framework recreates fragments through the no-argument
     * constructor; the job id travels in the arguments set by newInstance.
     */
    public JobNotesFragment() {

    }

    public static JobNotesFragment newInstance(long jobId) {
        Bundle bundle = new Bundle();
        Arguments.putJobIds(bundle, jobId);
        JobNotesFragment fragment = new JobNotesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v =
                inflater.inflate(R.layout.job_notes_fragment, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // When the adapter is missing or has no rows, the list hides and jobNotesEmpty is shown
        // instead.
        jobNotesList.setEmptyView(jobNotesEmpty);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A dialog found under the tag is given this instance as its listener again, so saves made
        // in it reach onNoteEdited.
        NoteEditorDialogFragment fragment =
                (NoteEditorDialogFragment) getChildFragmentManager().findFragmentByTag(TAG_NOTES_EDITOR);
        if (fragment != null) {
            fragment.setListener(this);
        }

        update();
    }

    public void update() {
        // While detached, the job fetched earlier is kept, and onNoteEdited and onNoteDeleted go
        // on using it.
        if (getActivity() != null) {
            job = ((TabbedJobParent) getActivity()).getJob();
        }

        // Nothing is shown until the job and its notes list are both non-null.
        if (job != null && job.notes != null) {
            if (JobStateChecker.jobIsEditable(job, App.permissions())) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }

            // The adapter is built once with the current user id and afterwards only given the new
            // list, so the ListView keeps the same adapter instance.
            if (adapter == null) {
                adapter = new JobNotesListAdapter(getActivity(), job.notes, App.prefs().getUserId());
                adapter.setListener(this);
                jobNotesList.setAdapter(adapter);
            } else {
                adapter.setItems(job.notes);
            }

        }

    }

    @Override
    public void onTabSelected() {
        // Noop
    }

    @Override
    public void onTabDeselected() {
        // Noop
    }

    @OnClick(R.id.job_notes_fab)
    public void createNewNote() {
        // Opens the editor with no id and no text.
        NoteEditorDialogFragment fragment = NoteEditorDialogFragment.newInstance(null, null);
        fragment.setListener(this);
        fragment.show(getChildFragmentManager(), TAG_NOTES_EDITOR);
    }

    @Override
    public void onDataReloaded() {
        update();
    }

    @Override
    public void onAcceptDeclineResult(boolean accepted, @Nullable Exception exception, Long jobId) {
        // Noop
    }

    @Override
    public void onNoteEdited(String remoteId, String body) {
        // The update row carries the body, location data and job id; the note it targets is filled
        // in below by uuid, plus remote_id when editing.
        JobNoteUpdate update = new JobNoteUpdate();
        update.setLocationData(getContext());
        update.body = body;
        update.jobId = job._id;

        JobNote existing = null;

        // A null remoteId creates a fresh note owned by the current user. Otherwise the note is
        // loaded from the string-keyed DAO, the same DAO that deletion addresses by uuid.
        if (remoteId == null) {
            existing = JobNote.create(App.prefs().getUserId());
            existing.body = body;
            existing.job = job;
            update.uuid = existing.uuid;
        } else {
            try {
                existing = Daos.getStringId(JobNote.class).queryForId(remoteId);
                if (existing != null) {
                    existing.body = body;
                    update.remote_id = existing.id;
                    update.uuid = existing.uuid;
                }
            } catch (SQLException e) {
                // A failed lookup returns before anything is written or a reload is requested.
                e.printStackTrace();
                return;
            }
        }

        // The update record is written before the note row. If that write throws, the note write
        // is skipped, but the parent is still told to reload.
        try {
            Daos.get(JobNoteUpdate.class).create(update);

            if (remoteId == null) {
                Daos.getStringId(JobNote.class).create(existing);
            } else {
                Daos.getStringId(JobNote.class).update(existing);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        ((TabbedJobParent) getActivity()).notifyDataShouldReload();
    }

    @Override
    public void onNoteDeleted(long remoteId, String uuid) {

        try {
            // The _destroy update records the deletion first, then the local row is removed. The
            // parent is told to reload only if both writes succeed.
            JobNoteUpdate update = new JobNoteUpdate();
            update._destroy = true;
            update.uuid = uuid;
            update.remote_id = remoteId;
            update.jobId = job._id;
            Daos.get(JobNoteUpdate.class).create(update);
            Daos.getStringId(JobNote.class).deleteById(uuid);
            ((TabbedJobParent) getActivity()).notifyDataShouldReload();
        } catch (SQLException e) {
            // On failure no reload is requested; if the update was written but the delete failed,
            // the record stays in place.
            e.printStackTrace();
        }
    }

    @Override
    public void onNoteSelected(long remoteId, String uuid, String content) {

        // Opens the editor with the note's uuid and text; remoteId is not passed on.
        NoteEditorDialogFragment fragment = NoteEditorDialogFragment.newInstance(uuid, content);
        fragment.setListener(this);
        fragment.show(getChildFragmentManager(), TAG_NOTES_EDITOR);
    }

}
