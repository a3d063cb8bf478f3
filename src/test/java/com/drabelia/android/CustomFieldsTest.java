/*
 * Checks, under Robolectric, that edits on a job's fields tab reach the local server that AppRun
 * runs, and that the app's own tables drain afterwards. Each test first edits the server's JSON
 * under its lock. It then calls openFieldsTab, which logs in, waits for the first sync and builds
 * JobDetailsActivity on the fields tab. Inputs are found by view tags equal to a field's UUID,
 * read from the app database. Robolectric only records started screens and services, so answer,
 * attach and startedService feed their results back by hand, while stored, count and waitFor poll
 * the server and the local queues.
 */
package com.drabelia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldUpdate;
import com.drabelia.android.model.ImageCustomFieldUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LocationAttributes;
import com.drabelia.android.model.StepCompletion;
import com.drabelia.android.scanner.BarcodeScannerActivity;
import com.drabelia.android.service.ProcessImageService;
import com.drabelia.android.ui.CameraActivity;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.PickListDialogFragment;
import com.drabelia.android.ui.SelectLocationActivity;
import com.drabelia.android.ui.jobdetail.CustomFieldsFragment;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobStepsFragment;
import com.drabelia.android.ui.component.MultiPickListPreview;
import com.drabelia.android.util.CustomFieldFileManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

/** A job's custom fields, filled in on its fields tab. */
public class CustomFieldsTest extends AppRun {
    /**
     * Controller for the screen under test, set by openFieldsTab; answer pauses and resumes it, so
     * every helper that reads it needs openFieldsTab to have run first.
     */
    private ActivityController<JobDetailsActivity> screen;
    /**
     * Root view of the fields tab; input looks up views tagged with a field's UUID here, and the
     * side buttons carry "b" followed by that UUID.
     */
    private View tab;

    /** Job 19: typed text, an amount, a check box, a pick list, a scanned barcode and a picked place reach the server. */
    @Test
    public void fillsInFields() throws Exception {
        // The server's JSON is shared with the thread that answers requests, so it is edited only
        // inside this lock, and before openFieldsTab so that the first sync already carries the
        // added fields.
        synchronized (server.state()) { // data.json has no location field: the office adds one to job 1001
            JsonObject site = new JsonObject();
            site.addProperty("id", 1099);
            site.addProperty("custom_field_id", "cf_site");
            site.addProperty("type", "location");
            site.addProperty("label", "Site location");
            site.addProperty("order", 20);
            server.job(1001).getAsJsonArray("custom_fields").add(site);
            // and a section "Parts" with a part number, shown while Outcome is "Fixed"
            JsonObject outcome = server.job(1001).getAsJsonArray("custom_fields").get(5).getAsJsonObject();
            outcome.addProperty("value", "Fixed");
            server.job(1001).getAsJsonArray("custom_fields").add(JsonParser.parseString("{\"id\": 1097, \"custom_field_id\": \"_section_7\","
                    + " \"type\": \"section_header\", \"label\": \"Parts\", \"order\": 21}"));
            server.job(1001).getAsJsonArray("custom_fields").add(JsonParser.parseString("{\"id\": 1098, \"custom_field_id\": \"cf_part\","
                    + " \"type\": \"text\", \"label\": \"Part number\", \"value\": \"P-100\", \"section_id\": \"7\", \"order\": 22}"));
            server.job(1001).getAsJsonArray("custom_fields").add(JsonParser.parseString("{\"id\": 1095, \"custom_field_id\": \"cf_material\","
                    + " \"type\": \"multi_pick_list\", \"label\": \"Material\", \"has_multiple_values\": true, \"pick_list_items\": [\"Coil\", \"Pipe\"],"
                    + " \"multiple_values\": [\"Coil\", \"Pipe\"], \"section_id\": \"7\", \"order\": 23}"));
            // The condition shows section "7" only while Outcome equals "Fixed"; both added fields
            // carry section_id "7", so changing Outcome hides and clears them.
            server.job(1001).getAsJsonArray("conditions").add(JsonParser.parseString("{\"id\": 1096, \"custom_field_id\": \""
                    + outcome.get("id").getAsString() + "\", \"value\": \"Fixed\", \"section_id\": \"7\"}"));
        }
        openFieldsTab(1001);

        EditText fault = (EditText) input("Fault description");
        // Typed text is appended to the value the server sent, which is why the final text starts
        // with the existing description.
        type(fault, " - seal replaced");
        EditText cost = (EditText) input("Parts cost");
        // Cleared first so that the keyed digits replace the old amount instead of extending it.
        cost.getText().clear();
        type(cost, "31.999"); // the amount keeps two decimals
        // With one key at a time, the third decimal digit of "31.999" does not stay, so the text
        // ends as "31.99".
        assertEquals("31.99", cost.getText().toString());
        ((CheckBox) input("Customer present")).performClick();

        // a choice that hides the section asks first: Cancel keeps "Fixed" and the section, OK clears it
        pick("Outcome", 1);
        // button2 is the dialog's negative (Cancel) button; idling the main looper runs its posted
        // handling before the checks.
        ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Fixed", ((TextView) input("Outcome")).getText().toString());
        // The database row keeps "Fixed" too, so Cancel discards row 1 entirely rather than only
        // the on-screen text.
        assertEquals("Fixed", field("Outcome").value);
        assertEquals(View.VISIBLE, input("Part number").getVisibility());
        assertEquals("[Coil, Pipe]", field("Material").multiple_values.toString());
        pick("Outcome", 1);
        // The same pick asks again; button1 is the positive button, which applies the choice.
        ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Parts ordered", ((TextView) input("Outcome")).getText().toString());
        assertEquals(View.GONE, input("Part number").getVisibility());
        // Hiding the section empties its fields in the database as well, not only on screen: the
        // text becomes "" and the multi-pick list becomes empty.
        assertEquals("", field("Part number").value);
        assertTrue(((MultiPickListPreview) input("Material")).isEmpty());
        assertTrue(field("Material").multiple_values.isEmpty());

        // the scanner and the place picker are other screens: they answer as on a device
        shadowOf(App.get()).grantPermissions(Manifest.permission.CAMERA);
        // Camera permission is granted first so that the scan button starts the scanner at once
        // instead of asking for permission.
        tab.findViewWithTag("b" + field("Fault description").getUUID()).performClick();
        // The scanned value is appended on a new line followed by a space, as the text check below
        // shows.
        answer(BarcodeScannerActivity.class, new Intent().putExtra(BarcodeScannerActivity.BARCODE_VALUE, "SN-4471"));
        tab.findViewWithTag("b" + field("Site location").getUUID()).performClick();
        answer(SelectLocationActivity.class, new Intent().putExtra(SelectLocationActivity.EXTRA_RESULT_LOCATION,
                new LocationAttributes(-36.8485, 174.7633, "1 Queen Street, Auckland")));
        assertEquals("Steam wand leaking at the joint - seal replaced\nSN-4471 ", fault.getText().toString());

        // The server takes the uploads asynchronously, so nothing stored is read until both the
        // location and the scanned text have arrived.
        waitFor("the server to store the fields", () -> stored("Site location", "formatted_address") != null
                && String.valueOf(stored("Fault description", "value")).contains("SN-4471"));
        assertEquals("Steam wand leaking at the joint - seal replaced\nSN-4471 ", stored("Fault description", "value"));
        assertEquals("31.99", stored("Parts cost", "value"));
        // After the single click, the check box reaches the server as "0".
        assertEquals("0", stored("Customer present", "value"));
        assertEquals("Parts ordered", stored("Outcome", "value"));
        // The cleared hidden fields get their own wait because they may travel in a later update;
        // stored gives arrays as JSON text, so an empty list reads "[]".
        waitFor("the hidden part number cleared", () -> "".equals(stored("Part number", "value")) && "[]".equals(stored("Material", "multiple_values")));
        assertEquals("1 Queen Street, Auckland", stored("Site location", "formatted_address"));
        // stored returns numbers as their text, so a latitude of -36.8485 reads back as
        // "-36.8485".
        assertEquals("-36.8485", stored("Site location", "lat"));

        // leaving the screen: the app keeps the values and its queue empties
        screen.pause();
        // Pending edits are rows of CustomFieldUpdate, so zero rows means no field update is left
        // to send.
        waitFor("the queue to empty", () -> count(CustomFieldUpdate.class) == 0);
        assertEquals("Parts ordered", field("Outcome").value);
        assertEquals("31.99", field("Parts cost").value);
        // The local row of the location field holds the formatted address as its value.
        assertEquals("1 Queen Street, Auckland", field("Site location").value);
    }

    /**
     * Job 20: attachments of image fields come from the server (a PDF, a picture); a picture from
     * the gallery and a file from the files picker are processed, queued and uploaded.
     */
    @Test
    @Config(shadows = NoPdfRenderer.class)
    public void attachesPictureOrFileToImageField() throws Exception {
        // The server's job includes image fields; NoPdfRenderer makes any PDF page rendering in
        // this test throw.
        openFieldsTab(1001);
        CustomFieldFileManager files = new CustomFieldFileManager();
        // Tapping a file field starts CameraActivity; Robolectric only records that start, so
        // start() builds the screen from the recorded intent.
        input("Service manual").performClick();
        start(CameraActivity.class, shadowOf(screen.get()).getNextStartedActivity());
        // getFileForWriting gives the local path where this field's attachment is written, and the
        // download fills it.
        File manual = files.getFileForWriting(field("Service manual"), "vworkfile.pdf");
        waitFor("the PDF from the server", () -> manual.length() > 0);
        // A downloaded PDF begins with the "%PDF" header, which shows that the file body, not an
        // error page, was saved.
        assertTrue(new String(Files.readAllBytes(manual.toPath())).startsWith("%PDF"));

        CustomField photo = field("Photo of the machine");
        // The thumbnail already exists after the job sync, while the full picture arrives only
        // after the screen opens, hence the wait below.
        assertNotNull("thumbnail fetched with the job", files.getThumbnailIfExists(photo));
        CameraActivity camera = openImageField("Photo of the machine");
        waitFor("the full picture from the server", () -> files.getImageIfExists(photo) != null);
        assertTrue(camera.findViewById(R.id.image_view).isShown());

        // A real 40 by 30 PNG, so that image processing has something it can decode.
        File png = new File(App.get().getCacheDir(), "picked.png"); // what the gallery hands over
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        attach(camera, DialogInterface.BUTTON_POSITIVE, MediaStore.ACTION_PICK_IMAGES, png);
        // The server's picture had attachment_id "801"; a different id means the new upload
        // replaced it.
        waitFor("the picture upload", () -> !"801".equals(stored("Photo of the machine", "attachment_id")));
        JsonObject upload = lastRequest("PUT", "/jobs/1001.json").getAsJsonObject("body");
        assertEquals(String.valueOf(photo.id), upload.get("job[custom_fields_attributes][][id]").getAsString());
        // The form body records the file as a size and type summary such as "<1234 bytes
        // image/png>", so only its shape is matched.
        assertTrue(upload.get("job[custom_fields_attributes][][data]").getAsString().matches("<\\d+ bytes image/.*>"));
        // The queue must be empty before the next attach, because attach expects exactly one
        // queued upload row.
        waitFor("the queue to empty", () -> count(ImageCustomFieldUpdate.class) == 0);

        File pdf = new File(App.get().getCacheDir(), "report.pdf"); // what the files picker hands over
        // Copied from the downloaded manual, so that the picked file is a real PDF.
        Files.copy(manual.toPath(), pdf.toPath());
        attach(openImageField("Photo of the machine"), DialogInterface.BUTTON_NEGATIVE, Intent.ACTION_OPEN_DOCUMENT, pdf);
        // The stored attachment_type turning to application/pdf shows the file went up as a file
        // and not as a picture.
        waitFor("the file upload", () -> "application/pdf".equals(stored("Photo of the machine", "attachment_type")));
        waitFor("the queue to empty", () -> count(ImageCustomFieldUpdate.class) == 0);
    }

    /**
     * Error path: the mandatory "Outcome" left empty refuses the last step on the device; chosen
     * (a filter that leaves one value, then Done), the field goes to the server before the step,
     * and the server completes the job.
     */
    @Test
    public void emptyMandatoryFieldBlocksTheLastStep() throws Exception {
        // Step 0's completed_at is copied onto step 1, so Travel and On site are done and only the
        // last step remains.
        synchronized (server.state()) { // the worker is on site already: only "Complete" is left
            JsonArray steps = server.job(1001).getAsJsonArray("steps");
            steps.get(1).getAsJsonObject().add("completed_at", steps.get(0).getAsJsonObject().get("completed_at"));
        }
        openFieldsTab(1001);
        View steps = null;
        // The steps list lives in another fragment of the same activity; if there were several,
        // the last match would win.
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof JobStepsFragment) steps = f.getView();
        }
        View last = stepRow(steps, "3. Complete");

        last.performClick();
        // Advancing the main looper by 300 ms lets the click's delayed work run and show its
        // dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("Fill in all required fields before completing the last step.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal queues nothing: no StepCompletion row is written.
        assertEquals(0, count(StepCompletion.class));

        // chosen by a filter that leaves one value, then Done without tapping it
        input("Outcome").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pick list opens as a child fragment of the fields tab, tagged with the field's UUID.
        View picker = ((PickListDialogFragment) fragment().getChildFragmentManager()
                .findFragmentByTag("PICK_LIST_EDITOR_FIELD_" + field("Outcome").getUUID())).getView();
        // Filtering by "fix" leaves only "Fixed"; Done without a tap then chooses that single
        // remaining value.
        type(picker.findViewById(R.id.picklist_search_dialog), "fix");
        waitFor("the filter", () -> ((ListView) picker.findViewById(R.id.picklist_editor_list)).getCount() == 1);
        picker.findViewById(R.id.spinner_selection_done_button).performClick();
        assertEquals("Fixed", ((TextView) input("Outcome")).getText().toString());
        // The row is looked up again, since the list may have laid out its children anew.
        stepRow(steps, "3. Complete").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(1, count(StepCompletion.class));

        // Index 2 is the "Complete" step; the server marks it with completed_at once it accepts
        // the step.
        waitFor("the job completed on the server", () -> {
            synchronized (server.state()) {
                return server.job(1001).getAsJsonArray("steps").get(2).getAsJsonObject().has("completed_at");
            }
        });
        assertEquals("Fixed", stored("Outcome", "value"));
        synchronized (server.state()) {
            // Any 422 answer in the request log would mean the server turned a request down, for
            // example a step sent before the field.
            assertFalse("the server refused nothing", server.requests().toString().contains("\"status\":422"));
        }
    }

    /**
     * Calling Screens.text on the list lays out its rows so that the children exist. The first row
     * whose text contains the name is returned; otherwise the test fails and prints the whole
     * list's text.
     */
    static View stepRow(View steps, String name) {
        ListView list = steps.findViewById(R.id.step_list_view);
        Screens.text(list); // lays the rows out
        for (int i = 0; i < list.getChildCount(); i++) if (Screens.text(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        throw new AssertionError("no step " + name + " in " + Screens.text(list));
    }

    /** PDF pages are drawn by the device's native renderer, which this host lacks: opening one fails as for an unreadable file. */
    @Implements(PdfRenderer.class)
    public static class NoPdfRenderer {
        /**
         * Replaces the PdfRenderer constructor, so every attempt to open a PDF throws the same
         * IOException that an unreadable file would.
         */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            throw new IOException("no PDF renderer on this host");
        }
    }

    // ---- the screen ---------------------------------------------------------------------------

    void openFieldsTab(long jobId) {
        // The start intent comes from logIn, so MainActivity runs as a signed-in user and begins
        // syncing.
        start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        // More than three Job rows means the job list from the sync has been saved.
        waitFor("the jobs", () -> count(Job.class) > 3);
        // the first sync's answer would otherwise land on the values a test is editing
        waitFor("the first sync to end", () -> !com.drabelia.android.api.SyncState.isSyncRunning());
        // setup() runs create, start and resume; the "fields" extra asks the screen to open on the
        // fields tab.
        screen = Robolectric.buildActivity(JobDetailsActivity.class,
                JobDetailsActivity.newIntent(App.get(), jobId, false, "fields")).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the tab opens after 400 ms
        // fragment() needs the tab attached, which the one-second idle above ensures.
        tab = fragment().getView();
        assertTrue("the fields tab is shown", tab.isShown());
    }

    CameraActivity openImageField(String label) throws Exception {
        input(label).performClick();
        // The tap is only recorded, so start() builds CameraActivity from the intent that the
        // field started.
        return start(CameraActivity.class, shadowOf(screen.get()).getNextStartedActivity());
    }

    /**
     * Camera, Add, then the gallery (positive) or files (negative) button; the picker answers with
     * the file as a content Uri, and the system runs the ProcessImageService the screen starts.
     */
    static void attach(CameraActivity camera, int button, String pickerAction, File file) {
        camera.findViewById(R.id.camera_button).performClick();
        camera.findViewById(R.id.add_button).performClick();
        // The positive button opens the gallery and the negative button opens the files picker;
        // idling lets the dialog's handler start the picker.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is only recorded; its action confirms which of the two buttons was pressed.
        Intent pick = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(pickerAction, pick.getAction());
        shadowOf(camera).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(App.get(), "com.drabelia.android.provider", file)));
        // The screen's request to start ProcessImageService is only recorded, so the service is
        // built from that intent and its work runs here, synchronously.
        Robolectric.buildIntentService(ProcessImageService.class, startedService(ProcessImageService.class)).create().handleIntent();
        // Exactly one queued upload row is expected, which is why callers wait for the queue to
        // empty between attaches.
        assertEquals(1, count(ImageCustomFieldUpdate.class));
        shadowOf(Looper.getMainLooper()).idle();
    }

    CustomFieldsFragment fragment() {
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            // Returns the first CustomFieldsFragment among the activity's fragments.
            if (f instanceof CustomFieldsFragment) return (CustomFieldsFragment) f;
        }
        throw new AssertionError("no fields tab");
    }

    View input(String label) throws Exception {
        // Each input is tagged with its field's UUID, so the label is first turned into a database
        // row and then into the view.
        View v = tab.findViewWithTag(field(label).getUUID());
        assertNotNull(label, v);
        return v;
    }

    /** Opens the pick list of the field, taps the item at that row and Done. */
    void pick(String label, int row) throws Exception {
        input(label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PickListDialogFragment dialog = (PickListDialogFragment) fragment().getChildFragmentManager()
                .findFragmentByTag("PICK_LIST_EDITOR_FIELD_" + field(label).getUUID());
        // listView is read straight from the dialog.
        ListView items = dialog.listView;
        // getView builds the row at that position as the list would, and its radio button is
        // clicked to choose the row.
        items.getAdapter().getView(row, null, items).findViewById(R.id.radio_list_item_radiobutton).performClick();
        // Done is invoked directly, which closes the dialog with the chosen row.
        dialog.onDoneButtonClicked();
    }

    /** Types as a keyboard does, one key at a time, then leaves the field. */
    static void type(EditText edit, String text) {
        // Focus first, then one append per character so that input filters see each key, and
        // clearFocus last, which counts as leaving the field.
        edit.requestFocus();
        for (char c : text.toCharArray()) edit.getText().append(c);
        edit.clearFocus();
    }

    /** The screen started for a result, answered with RESULT_OK and data, then this screen resumes. */
    void answer(Class<? extends Activity> other, Intent data) {
        // The last started-for-result screen is taken and checked to be the expected class before
        // it is answered.
        Intent started = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        assertEquals(other.getName(), started.getComponent().getClassName());
        // Pausing before the result and resuming after it follows what a device does while another
        // screen is in front.
        screen.pause();
        shadowOf(screen.get()).receiveResult(started, Activity.RESULT_OK, data);
        screen.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The latest start of that service (Robolectric records starts; the test then runs the service as the system would). */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        // Reads every recorded service start and keeps the last one that matches; the starts read
        // here are consumed and are not seen by later calls.
        for (Intent i; (i = shadowOf(App.get()).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) found = i;
        }
        assertNotNull(service.getSimpleName() + " started", found);
        return found;
    }

    // ---- the app's database and the server ------------------------------------------------------

    static CustomField field(String label) throws Exception {
        // queryForFirst returns the first row with that label, or null when none has it.
        return Daos.get(CustomField.class).queryBuilder().where().eq("label", label).queryForFirst();
    }

    static long count(Class<?> model) {
        // Any failure while counting, a missing table for instance, counts as zero rows.
        try {
            return Daos.get(model).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    String stored(String label, String key) {
        synchronized (server.state()) {
            for (JsonElement e : server.job(1001).getAsJsonArray("custom_fields")) {
                JsonObject cf = e.getAsJsonObject();
                if (label.equals(cf.get("label").getAsString())) {
                    // Returns null when the key is absent or JSON null, and also when no field has
                    // that label.
                    if (!cf.has(key) || cf.get(key).isJsonNull()) return null;
                    // Arrays come back as JSON text, for example "[]"; other values come back as
                    // strings.
                    return cf.get(key).isJsonArray() ? cf.get(key).toString() : cf.get(key).getAsString();
                }
            }
        }
        return null;
    }

    boolean requested(String method, String pathEnd, int after) {
        synchronized (server.state()) {
            // Scans the request log from index after onward for a matching method whose path ends
            // with pathEnd.
            for (int i = after; i < server.requests().size(); i++) {
                JsonObject r = server.requests().get(i).getAsJsonObject();
                if (method.equals(r.get("method").getAsString()) && r.get("path").getAsString().endsWith(pathEnd)) return true;
            }
        }
        return false;
    }
}
