package com.drabelia.android.ui.jobcreator;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;

import com.drabelia.android.R;
import com.drabelia.android.ui.TrackedActionBarActivity;
import com.drabelia.android.util.PrefsHelper;
import com.drabelia.android.util.VWLog;

/**
 * This is a full screen activity, which shows the
 * SelectOfflineJobFragment when there is no job being edited.
 * 
 * Selecting a job opens it in the JobEditorFragment; going back
 * returns to the job selection.
 */
public class OfflineJobActivity extends TrackedActionBarActivity implements SelectOfflineJobFragment.OfflineJobSelectionListener {
    View container;
    
    private static final String TAG = "vwork.OfflineJobActivity";
    
    /* the edit fragment, or SelectOfflineJobFragment */
    JobEditorFragment editFragment; 
    SelectOfflineJobFragment selectOfflineJobFragment;
    
    private static final String KEY_EXISTING_JOB_ID = "existingOfflineJob";

    /**
     * The presence of this extra, not its value, makes finishEditing close the activity instead of
     * returning to the list.
     */
    public static void startWithExistingJob(Context from, long jobID) {
    	final Intent i = new Intent(from, OfflineJobActivity.class);
    	i.putExtra(KEY_EXISTING_JOB_ID, jobID);
    	from.startActivity(i);
    }
        
	/**
	 * When an image has been selected/captured, we get it here
	 * Just pass this through to the JobEditorFragment
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1178: image selection request
		if (resultCode == RESULT_OK && requestCode == 1178) {
			// An OK result with this code is consumed here even when no editor is showing, so it
			// never reaches super.
			if (editFragment != null) editFragment.refreshImages(data);
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    public void onResume() {
        VWLog.i(TAG, "onResume()");

        new PrefsHelper(this).setCreateJobSyncDisabled(true);

        super.onResume();
        
        // Valid only because setContentView ran in onCreate.
        this.container = this.findViewById(R.id.offline_job_container);
        
        if (editFragment == null && getIntent().hasExtra(KEY_EXISTING_JOB_ID)) {
        	final long jobId = getIntent().getExtras().getLong(KEY_EXISTING_JOB_ID);
        	// A job passed in the intent goes straight to the editor and bypasses the selection
        	// list.
        	onOfflineJobSelected(jobId);
        } else if (selectOfflineJobFragment == null && editFragment == null) {
        	//jump straight to the selection fragment
        	selectOfflineJobFragment = new SelectOfflineJobFragment();
	        // Added only when neither fragment exists yet, so repeated resumes do not stack
	        // selection fragments.
	        getSupportFragmentManager().beginTransaction().add(R.id.offline_job_container, selectOfflineJobFragment, "select_job_fragment").commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_job);
        if (savedInstanceState != null) {
            editFragment = (JobEditorFragment) getSupportFragmentManager().findFragmentByTag("edit_job_fragment");
            selectOfflineJobFragment = (SelectOfflineJobFragment) getSupportFragmentManager().findFragmentByTag("select_job_fragment");
        }
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(R.string.title_unsent_jobs);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        VWLog.i(TAG, "onPause()");
    }
    
    @Override
    public void onOfflineJobSelected(long offlineJobId) {
    	editFragment = new JobEditorFragment();
    	// Retained so the editor survives configuration changes without being re-created.
    	editFragment.setRetainInstance(true);
    	final Bundle jobIdBundle = new Bundle();
    	// The editor reads the job id under this key.
    	jobIdBundle.putLong("existing_job_id", offlineJobId);
    	editFragment.setArguments(jobIdBundle);
        // Replace swaps the selection list out, so only one fragment occupies the container at a
        // time.
        getSupportFragmentManager().
        	beginTransaction().
        	replace(R.id.offline_job_container, editFragment, "edit_job_fragment").
        	setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).
        	commit();
        
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.title_editing_unsent_job);
    }
    
    @Override
    public void onBackPressed() {
    	VWLog.i(TAG, "onBackPressed()");
    	if (editFragment != null) {
    		//pop the form and go back to the offline job selection fragment
	        editFragment.updateEditedJob();
	        editFragment.finishEditing();
	        finishEditing();
    	} else {
    		//default is a simple back, there are no other fragments to pop
    		super.onBackPressed();
    	}
    }
    
    /** 
     * Leaves the editor: returns to the job selection, or finishes the
     * activity when it was started for a specific job.
     */
    public void finishEditing() {
    	if (!getIntent().hasExtra(KEY_EXISTING_JOB_ID)) {
	    	//no specific job was requested: return to the selection list
    		if (selectOfflineJobFragment == null) {
    			// An existing selection fragment is reused rather than re-created.
    			selectOfflineJobFragment = new SelectOfflineJobFragment();
    		}
    		getSupportFragmentManager().
    			beginTransaction().
    			replace(R.id.offline_job_container, selectOfflineJobFragment, "select_job_fragment").
    			setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).
    			commit();
    		// Cleared so the next back press falls through to the default behaviour.
    		editFragment = null;
    		final ActionBar actionBar = getSupportActionBar();
    		actionBar.setTitle(R.string.title_unsent_jobs);
    	} else {
    		//if we came directly to this job from somewhere else, finish this activity
    		this.finish();
    	}
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case android.R.id.home:
                	// The home button behaves exactly like back, including saving the edited job.
                	onBackPressed();
                    return true;

                default:
                    break;
            }

        // Unhandled items return false so other handlers may process them.
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        VWLog.i(TAG, "finish()");
        // Called after super.finish so this animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

}
