package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.JobListFragment2;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.adapter.JobRecyclerAdapter;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;

import org.junit.Test;

public class JobWorkTest extends AppRun {
    MainActivity main;

    @Test
    public void opensJob() throws Exception {
        JobDetailsActivity details = openFromList(1001);
        System.out.println("DETAILS\n" + Screens.text(details));
    }

    /** Logs in as Alex, waits for the first sync and opens the job as a tap on its row in the job list does. */
    JobDetailsActivity openFromList(long jobId) throws Exception {
        main = start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("the jobs", () -> count(Job.class) > 3);
        JobRecyclerAdapter.JobViewHolder[] row = new JobRecyclerAdapter.JobViewHolder[1];
        waitFor("the row of job " + jobId, () -> (row[0] = row(jobId)) != null);
        row[0].binding.jobRowCard.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(JobDetailsActivity.class.getName(), next.getComponent().getClassName());
        return start(JobDetailsActivity.class, next);
    }

    JobRecyclerAdapter.JobViewHolder row(long jobId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof JobListFragment2) || f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.job_list_recyclerview);
            Screens.text(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
                if (holder instanceof JobRecyclerAdapter.JobViewHolder && ((JobRecyclerAdapter.JobViewHolder) holder).getJob()._id.longValue() == jobId) {
                    return (JobRecyclerAdapter.JobViewHolder) holder;
                }
            }
        }
        return null;
    }

    static long count(Class<?> type) {
        try {
            return Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return 0;
        }
    }
}
