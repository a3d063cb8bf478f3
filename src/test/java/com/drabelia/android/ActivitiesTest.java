/*
 * Logs in, waits until job 1001 has been downloaded into the local database, then builds a launch
 * intent for each listed screen, most of them filled from that job's ids, and starts each one
 * through AppRun's start. A screen that throws or has no window is recorded under its name and the
 * loop goes on. One run therefore reports every screen that cannot open. The final assertion fails
 * with all collected messages, one per line.
 */
package com.drabelia.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.model.Job;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.ui.CameraActivity;
import com.drabelia.android.ui.ImageFieldEditor;
import com.drabelia.android.ui.LoadTemplateActivity;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.PermissionsActivity;
import com.drabelia.android.ui.PhotoActivity;
import com.drabelia.android.ui.PrintPreviewActivity;
import com.drabelia.android.ui.QueuedUpdatesActivity;
import com.drabelia.android.ui.SelectLocationActivity;
import com.drabelia.android.ui.SettingsActivity;
import com.drabelia.android.ui.SignatureActivity;
import com.drabelia.android.ui.customer.CustomerDetailsKotlinTestActivity;
import com.drabelia.android.ui.jobcreator.CreateJobActivity;
import com.drabelia.android.ui.jobcreator.OfflineJobActivity;
import com.drabelia.android.ui.jobcreator.SelectCustomerMapActivity;
import com.drabelia.android.ui.jobdetail.AssetDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.messaging.MessagingActivity;
import com.drabelia.android.util.Arguments;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Every activity of the manifest starts with the intent its callers give it. */
public class ActivitiesTest extends AppRun {
    @Test
    public void everyActivityStartsWithItsCallersIntent() throws Exception {
        // Starting the main screen with the login intent is what brings the jobs down. The intents
        // below read this job's _id, is_quote, asset_id and display_id, so they can only be built
        // after the wait sees the row.
        start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("the jobs", () -> {
            try {
                // A query that throws while the database is still being filled counts as not
                // ready, so the wait keeps polling instead of failing.
                return Daos.get(Job.class).queryForId(1001L) != null;
            } catch (Exception e) {
                return false;
            }
        });
        // The poll only reports whether the row exists, so the job is read again here for its
        // fields.
        Job job = Daos.get(Job.class).queryForId(1001L);
        Context c = RuntimeEnvironment.getApplication();

        List<Intent> intents = new ArrayList<>();
        intents.add(JobDetailsActivity.newIntent(c, job._id, job.is_quote, ""));
        intents.add(new Intent(c, AssetDetailsActivity.class).putExtra("ASSET_ID", job.asset_id).putExtra("JOB_ID", job._id));
        intents.add(new Intent(c, MessagingActivity.class));
        intents.add(new Intent(c, SettingsActivity.class));
        intents.add(new Intent(c, PermissionsActivity.class));
        // The camera's three extras are all set, -1 for both field ids and the literal text "null"
        // for the attachment, so none of them is absent when the screen reads them.
        intents.add(new Intent(c, CameraActivity.class).putExtra(CameraActivity.mExistingCustomFieldId, -1L)
                .putExtra(CameraActivity.mNewCustomFieldSourceId, -1L).putExtra(CameraActivity.mCustomFieldAttachmentId, "null"));
        intents.add(PhotoActivity.newIntent(c, job._id));
        Intent signature = new Intent(c, SignatureActivity.class);
        // Arguments.putJobIds puts both the internal _id and the display id on the signature
        // intent.
        Arguments.putJobIds(signature, job._id, job.display_id);
        intents.add(signature);
        intents.add(new Intent(c, SelectLocationActivity.class));
        intents.add(PrintPreviewActivity.newIntent(c, job._id));
        intents.add(new Intent(c, QueuedUpdatesActivity.class));
        intents.add(new Intent(c, ImageFieldEditor.class).putExtra("custom_field_attachment_id", "null")
                .putExtra("read_only", true).putExtra("custom_field_mode", 1));
        // A VIEW intent for an archive URL on the test server's base address, pinned to
        // LoadTemplateActivity with setClass, so the screen starts with a link to open.
        intents.add(new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/template/receipt.zip"))
                .setClass(c, LoadTemplateActivity.class));
        intents.add(CreateJobActivity.getLaunchIntent(c, 0, 9001L, new Date()));
        intents.add(new Intent(c, OfflineJobActivity.class));
        intents.add(new Intent(c, SelectCustomerMapActivity.class));
        intents.add(new Intent(c, CustomerDetailsKotlinTestActivity.class));
        intents.add(new Intent(c, BarcodeScannerActivity.class));

        List<String> failures = new ArrayList<>();
        // Each intent gets its own try. Any Throwable becomes one line in failures, including
        // assertion errors thrown by start or waitFor.
        for (Intent intent : intents) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                Activity activity = start(type, intent);
                waitFor(type.getSimpleName(), () -> true);
                if (activity.getWindow().getDecorView() == null) failures.add(type.getSimpleName() + ": no window");
            } catch (Throwable e) {
                // The short class name comes from the intent and not from type, because type is
                // never assigned when Class.forName itself throws.
                failures.add(intent.getComponent().getShortClassName() + ": " + e);
            }
        }
        // The message lists every failed screen, so a single run shows all of them rather than the
        // first.
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }
}
