package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.drabelia.android.R;
import com.drabelia.android.databinding.ActivityCreateJobBinding;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.util.VWLog;

import java.sql.SQLException;
import java.util.Date;

/**
 * Full screen activity that creates a new job, quote or incident from a template. It hosts the
 * JobEditorFragment in create mode; the fragment saves the job and finishes this activity.
 */
public class CreateJobActivity extends TrackedActionBarActivity {

    private static final String TAG = "vwork.CreateJobActivity";

    private static final String EXTRA_JOB_TYPE = "job_type";
    private static final String EXTRA_TEMPLATE_ID = "template_id";
    private static final String EXTRA_START_AT = "start_at";
    private static final String EXTRA_PARENT_JOB_ID = "parent_job_id";

    private static final String TAG_EDIT_FRAGMENT = "edit_job_fragment";

    /** Image selection request started by ImageCustomFieldViewBuilder on this activity. */
    private static final int REQUEST_CODE_IMAGE = 1178;

    JobEditorFragment editFragment;

    /**
     * @param jobType 0 = job, 1 = quote, 2 = incident (the template type)
     * @param startAt planned start of the new job, or null
     */
    public static Intent getLaunchIntent(Context context, int jobType, long templateId, Date startAt) {
        return getLaunchIntent(context, jobType, templateId, startAt, -1L);
    }

    /**
     * @param parentJobId the job the new one is created for, or -1 for none
     */
    public static Intent getLaunchIntent(Context context, int jobType, long templateId, Date startAt, long parentJobId) {
        Intent intent = new Intent(context, CreateJobActivity.class);
        intent.putExtra(EXTRA_JOB_TYPE, jobType);
        intent.putExtra(EXTRA_TEMPLATE_ID, templateId);
        if (startAt != null) {
            intent.putExtra(EXTRA_START_AT, startAt);
        }
        intent.putExtra(EXTRA_PARENT_JOB_ID, parentJobId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCreateJobBinding binding = ActivityCreateJobBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setSupportActionBar(binding.toolbar);

        Intent intent = getIntent();
        long templateId = intent.getLongExtra(EXTRA_TEMPLATE_ID, -1L);
        int jobType = intent.getIntExtra(EXTRA_JOB_TYPE, 0);
        Date startAt = (Date) intent.getSerializableExtra(EXTRA_START_AT);
        long parentJobId = intent.getLongExtra(EXTRA_PARENT_JOB_ID, -1L);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(templateName(templateId));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // After recreation the fragment manager has restored the editor already.
        editFragment = (JobEditorFragment) getSupportFragmentManager().findFragmentByTag(TAG_EDIT_FRAGMENT);
        if (editFragment == null) {
            editFragment = JobEditorFragment.getInstance(templateId, startAt, parentJobId, jobType);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.create_job_container, editFragment, TAG_EDIT_FRAGMENT)
                    .commit();
        }
    }

    /** The title is the name of the template the job is created from. */
    private String templateName(long templateId) {
        try {
            Job template = Daos.get(Job.class).queryForId(templateId);
            if (template != null && template.template_name != null) {
                return template.template_name;
            }
        } catch (SQLException e) {
            VWLog.e(TAG, "Unable to load template " + templateId, e);
        }
        return "";
    }

    /**
     * Image fields are started with startActivityForResult on this activity, so their result
     * arrives here and is passed on to the editor.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_IMAGE) {
            if (editFragment != null) editFragment.refreshImages(data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
