package com.drabelia.android;

import static org.junit.Assert.*;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobdetail.CustomFieldsFragment;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;

import org.junit.Test;

public class CustomFieldsTest extends AppRun {
    @Test
    public void fillsInFields() throws Exception {
        System.out.println("PROC " + android.app.Application.getProcessName() + " / " + App.get().getApplicationInfo().processName);
        start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("the jobs", () -> jobs() > 3);
        JobDetailsActivity details = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), 1001L, false, "fields"));
        CustomFieldsFragment fields = null;
        for (Fragment f : details.getSupportFragmentManager().getFragments()) if (f instanceof CustomFieldsFragment) fields = (CustomFieldsFragment) f;
        assertNotNull(fields);
        System.out.println("FIELDS\n" + Screens.text(fields.getView()));
    }

    static long jobs() {
        try {
            return Daos.get(Job.class).countOf();
        } catch (Exception e) {
            return 0;
        }
    }
}
