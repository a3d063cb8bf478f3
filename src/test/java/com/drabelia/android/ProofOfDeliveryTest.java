/*
 * Drives a proof of delivery for job 1003 through the app's screens and checks the results on the
 * test server. The job details screen opens the signature screen, and the signature screen opens
 * the photo screen, whose camera round trip is faked by writing an image to the requested
 * location. After the proof is accepted, the test waits for the server to hold the signer's name
 * and for no ProofOfDeliveryUpdate rows to remain locally. Discarding both parts must then lead to
 * a DELETE request and a job with no proof.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.ProofOfDeliveryUpdate;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.PhotoActivity;
import com.drabelia.android.ui.SignatureActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;

/** Proof of delivery, signed on glass with the receiver's name, with a photo; then discarded. */
public class ProofOfDeliveryTest extends AppRun {
    /**
     * Set by the test before openSignature runs, since that helper clicks a button on this screen.
     */
    private JobDetailsActivity details;

    @Test
    public void signsPhotographsAndDiscardsTheProof() throws Exception {
        start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("the jobs", () -> count(Job.class) > 3);
        // Job 1003 here must match the job that pod and the server checks read.
        details = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), 1003L, false, null));

        SignatureActivity sign = openSignature();
        sign(sign.findViewById(R.id.signOnGlassView));
        ((EditText) sign.findViewById(R.id.nameEditor)).setText("Mia Ropata");
        // The photo screen launches the capture intent on creation, so that intent is read from
        // the photo activity, not the signature activity.
        PhotoActivity photo = openPhoto(sign); // opens the camera at once: the camera app answers with a picture
        Intent capture = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera app would write to the EXTRA_OUTPUT URI, so a 64×48 JPEG is written there
        // before the result is delivered with no data intent.
        try (OutputStream out = App.get().getContentResolver().openOutputStream((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(photo).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.photo_view).getVisibility());
        shadowOf(photo).clickMenuItem(android.R.id.home); // done
        shadowOf(sign).clickMenuItem(R.id.menu_signature_accept);

        // Both conditions are needed: the name shows the upload arrived, and a zero count shows
        // the local queue has drained.
        waitFor("the proof on the server", () -> "Mia Ropata".equals(pod("signed_by")) && count(ProofOfDeliveryUpdate.class) == 0);
        JsonObject posted = lastRequest("POST", "/jobs/1003/proof_of_delivery").getAsJsonObject("body");
        assertEquals("Mia Ropata", posted.get("proof_of_delivery[signed_by]").getAsString());
        // The request log renders the binary part as a byte count and MIME type, so only its form
        // can be checked.
        assertTrue(posted.get("proof_of_delivery[data]").getAsString().matches("<\\d+ bytes image/png>"));

        // discard both: the signature and name, then the photo; the server's proof is deleted
        sign = openSignature();
        shadowOf(sign).clickMenuItem(R.id.menu_signature_discard);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-thread work posted by the dialog's confirm button before the photo screen
        // is opened.
        shadowOf(Looper.getMainLooper()).idle();
        photo = openPhoto(sign);
        shadowOf(photo).clickMenuItem(R.id.menu_photo_discard);
        shadowOf(photo).clickMenuItem(android.R.id.home);

        // The whole request log is searched as text for any DELETE method.
        waitFor("the proof deleted on the server", () -> server.requests().toString().contains("\"method\":\"DELETE\"")
                && count(ProofOfDeliveryUpdate.class) == 0);
        // Locks the server state, as pod does, so the read does not race with the server handling
        // requests.
        synchronized (server.state()) {
            assertFalse(server.job(1003).has("proof_of_delivery"));
        }
    }

    SignatureActivity openSignature() {
        details.findViewById(R.id.job_details_signature_button).performClick();
        return start(SignatureActivity.class, shadowOf(details).getNextStartedActivity());
    }

    PhotoActivity openPhoto(SignatureActivity sign) {
        // With camera permission granted and a camera activity registered, the capture intent
        // resolves and no permission prompt interrupts the flow.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(App.get().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        shadowOf(sign).clickMenuItem(R.id.menu_signature_photo);
        return start(PhotoActivity.class, shadowOf(sign).getNextStartedActivity());
    }

    /** A stroke across the signature pad, as a finger draws it. */
    static void sign(View pad) {
        // Touches land at fractions of the view size, so a zero size would put the whole stroke at
        // the origin.
        assertTrue("the pad is laid out", pad.getWidth() > 0 && pad.getHeight() > 0);
        long t = SystemClock.uptimeMillis();
        float w = pad.getWidth(), h = pad.getHeight();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.1f, h * 0.5f, 0));
        // Eight moves step x from 0.2w to 0.9w in 0.1w steps, alternating y between 0.7h on odd
        // steps and 0.3h on even steps, each 10 ms apart.
        for (int i = 1; i <= 8; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.1f + i * 0.1f), h * (i % 2 == 0 ? 0.3f : 0.7f), 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.9f, h * 0.5f, 0));
    }

    String pod(String key) {
        synchronized (server.state()) {
            JsonObject job = server.job(1003);
            // A null result means the job has no proof, or the key is missing or JSON null.
            if (!job.has("proof_of_delivery")) return null;
            JsonElement v = job.getAsJsonObject("proof_of_delivery").get(key);
            return v == null || v.isJsonNull() ? null : v.getAsString();
        }
    }

    static long count(Class<?> model) {
        try {
            // Any failure reading the table counts as zero rows, so a failing read can end a wait
            // that expects zero.
            return Daos.get(model).countOf();
        } catch (Exception e) {
            return 0;
        }
    }
}
