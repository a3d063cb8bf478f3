/*
 * Exercises the Reports sheet of job 1001 under Robolectric. Each test logs in, opens the job's
 * details screen and picks sheet items by title. It then checks what comes out: PDF files in the
 * public Downloads folder with their notifications, EmailUpdate rows that a pull-to-refresh sync
 * sends to the server, and a print preview that writes each page as an HTML file in the app's
 * shared directory and then loads it. Most of the UI driving uses InvoiceTest's static helpers.
 * The helpers at the end find the sheet item, tab, e-mail picker, notifications, preview modes and
 * rendered pages, and they stay package-visible so other tests can use them. Calls must follow
 * screen order: a sheet item exists only after report has opened the sheet, and the picker only
 * after its sheet item was pressed.
 */
package com.drabelia.android;

import static com.drabelia.android.InvoiceTest.answer;
import static com.drabelia.android.InvoiceTest.click;
import static com.drabelia.android.InvoiceTest.count;
import static com.drabelia.android.InvoiceTest.find;
import static com.drabelia.android.InvoiceTest.fragment;
import static com.drabelia.android.InvoiceTest.idle;
import static com.drabelia.android.InvoiceTest.latestAlert;
import static com.drabelia.android.InvoiceTest.openJob;
import static com.drabelia.android.InvoiceTest.requested;
import static com.drabelia.android.InvoiceTest.waitForJobsAndPricebooks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;

import com.drabelia.android.api.SyncState;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.EmailUpdate;
import com.drabelia.android.service.TemplateDownloadService;
import com.drabelia.android.ui.LoadTemplateActivity;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.PrintPreviewActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsFragment;
import com.drabelia.android.ui.jobdetail.JobInvoiceFragment;
import com.drabelia.android.util.PrintGenerator;
import com.google.gson.JsonObject;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** The Reports sheet of a job (PDF downloads, e-mails, printing) against the stand-in. */
public class ReportsTest extends AppRun {

    /**
     * Job 27: the invoice and the job receipt are downloaded as PDFs the stand-in makes and land in
     * Downloads, with a notification that opens them; while an invoice change is not yet sent,
     * the invoice download is refused.
     */
    @Test
    public void downloadsInvoiceAndReceiptPdfs() throws Exception {
        logIn(ALEX, ALEX_PASSWORD);
        waitForJobsAndPricebooks();
        // The expected file names below are looked up in this folder, so the app must write its
        // downloads into the same public directory.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // As on a device, the public Downloads folder lies in the external storage (Robolectric keeps them apart).
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        // Job 1001 appears in the assertions below as J-1001, with invoice INV-1001.
        JobDetailsActivity details = openJob(1001L, null).get();

        report(details, "Download invoice");
        File invoice = new File(downloads, "vwork_invoice_INV-1001.pdf");
        // The end of the download is recognised by a notification whose text ends in
        // "downloaded.", and the file is read only after that.
        waitFor("the invoice PDF", () -> notified("downloaded."));
        // ISO-8859-1 maps each byte to one char, so the binary PDF reads without decoding errors
        // and its text operators can be matched. The parenthesised string is the one drawn by Tj.
        assertTrue(FileUtils.readFileToString(invoice, StandardCharsets.ISO_8859_1).contains("(Invoice INV-1001 for job J-1001) Tj"));
        Notification done = notification("downloaded.");
        assertNotNull("the notification opens the PDF", done.contentIntent);

        report(details, "Download job status");
        File receipt = new File(downloads, "vwork_job_receipt_1001.pdf");
        // Counting matters here: the invoice's notification already ends in "downloaded.", so only
        // a count of two proves that the receipt has finished too.
        waitFor("the receipt PDF", () -> receipt.length() > 0 && notifications("downloaded.") == 2);
        String receiptPdf = FileUtils.readFileToString(receipt, StandardCharsets.ISO_8859_1);
        // A parenthesis inside a PDF string is escaped with a backslash, which Java writes as a
        // doubled backslash. The whole file text is the failure message.
        assertTrue(receiptPdf, receiptPdf.startsWith("%PDF") && receiptPdf.contains("(Job report for job J-1001 \\(Standard service\\)) Tj"));

        // A change on the Invoice tab that is not yet sent (offline): the invoice download is refused.
        InvoiceTest.online(null);
        selectTab(details, "Invoice");
        // Editing the tax rate through its alert makes an invoice change that, offline, cannot be
        // sent.
        click(fragment(details, JobInvoiceFragment.class).getView().findViewById(R.id.invoice_button_edit_tax_rate));
        answer(latestAlert(), "12");
        selectTab(details, "Details");
        // The request count before the attempt is handed to requested as its starting point, so
        // only a request made after this moment could count.
        int before = server.requests().size();
        report(details, "Download invoice");
        // The refusal shows as text on the details screen. The screen text is also the failure
        // message, so a mismatch shows what was actually displayed.
        assertTrue(Screens.text(details), Screens.text(details).contains("The invoice has changes that are not yet sent. Please sync first."));
        idle();
        assertFalse(requested(server, "GET", "/mobile/v4/jobs/1001/invoice.pdf", before));
    }

    /**
     * Job 28: the status report goes to the customer's delivery contact and the invoice to a typed
     * address; each is queued as an EmailUpdate, and back on the job list the sync sends them
     * (EmailReportUpdateSender) to the stand-in, which records both.
     */
    @Test
    public void emailsStatusReportAndInvoice() throws Exception {
        // The job list is kept as a controller because bringing it back later is what starts the
        // sync. It is paused and stopped here so the details screen can take the foreground.
        ActivityController<MainActivity> list = Robolectric.buildActivity(MainActivity.class, logIn(ALEX, ALEX_PASSWORD)).setup();
        waitForJobsAndPricebooks();
        list.pause().stop();
        ActivityController<JobDetailsActivity> screen = openJob(1001L, null);
        JobDetailsActivity details = screen.get();

        report(details, "Email job status");
        View picker = emailPicker(details);
        CheckBox delivery = picker.findViewById(R.id.email_picker_delivery_contact);
        // The label of the delivery-contact checkbox shows the customer contact's address.
        assertTrue(delivery.getText().toString(), delivery.getText().toString().contains("mia@harbourcafe.example"));
        // Send stays disabled until a recipient is chosen.
        assertFalse("nothing chosen yet", picker.findViewById(R.id.email_picker_button_send).isEnabled());
        click(delivery);
        click(picker.findViewById(R.id.email_picker_button_send));
        // The report is only queued, and the on-screen confirmation says it waits for the next
        // sync.
        assertTrue(Screens.text(details).contains("The email will be sent on the next sync."));

        report(details, "Email invoice");
        picker = emailPicker(details);
        // Custom address: the first text has no dot after the @ and keeps Send disabled, while the
        // full address enables it.
        click(picker.findViewById(R.id.email_picker_custom_checkbox));
        ((EditText) picker.findViewById(R.id.email_picker_custom_edittext)).setText("owner@harbourcafe");
        assertFalse("not an address yet", picker.findViewById(R.id.email_picker_button_send).isEnabled());
        ((EditText) picker.findViewById(R.id.email_picker_custom_edittext)).setText("owner@harbourcafe.example");
        click(picker.findViewById(R.id.email_picker_button_send));
        // Both e-mails are queued locally as EmailUpdate rows, one per report.
        assertEquals(2, count(EmailUpdate.class));

        // Back to the job list, whose return starts a sync.
        screen.pause().stop().destroy();
        list.restart().resume();
        // The e-mails go with the next sync: the user pulls the list to refresh it.
        InvoiceTest.pullToRefresh(server, list.get());
        // After the sync the queue is empty, which shows that each row was sent and then removed.
        assertEquals(0, count(EmailUpdate.class));
        List<String> sent = new ArrayList<>();
        // Each recorded e-mail is flattened to "job kind to", where to prints as a JSON array,
        // e.g. 1001 status_report ["..."]. The expected order is the order in which the two were
        // queued.
        synchronized (server.state()) {
            for (com.google.gson.JsonElement e : server.state().getAsJsonArray("emails")) {
                JsonObject o = e.getAsJsonObject();
                sent.add(o.get("job_id").getAsLong() + " " + o.get("kind").getAsString() + " " + o.get("to"));
            }
        }
        assertEquals(List.of("1001 status_report [\"mia@harbourcafe.example\"]", "1001 invoice [\"owner@harbourcafe.example\"]"), sent);
    }

    /**
     * Job 29: "Print receipt" opens the print preview with the full and the narrow receipt filled
     * with the job; a template link installs a custom template (downloaded from the stand-in,
     * unzipped), which the preview then offers and fills too.
     */
    @Test
    public void printsReportWithBuiltInAndInstalledTemplates() throws Exception {
        logIn(ALEX, ALEX_PASSWORD);
        waitForJobsAndPricebooks();
        JobDetailsActivity details = openJob(1001L, null).get();
        report(details, "Print receipt");
        // Print receipt starts PrintPreviewActivity instead of printing. The same intent opens the
        // preview twice below.
        Intent print = shadowOf(details).getNextStartedActivity();
        assertEquals(PrintPreviewActivity.class.getName(), print.getComponent().getClassName());

        PrintPreviewActivity preview = Robolectric.buildActivity(PrintPreviewActivity.class, print).setup().get();
        ActionBar bar = preview.getSupportActionBar();
        // Before any template is installed, only the two built-in modes are offered.
        assertEquals("Full, Narrow", modes(preview));
        // rendered waits until the WebView has loaded the file named after the mode and the job
        // id, then reads that file from disk.
        String full = rendered(preview, "receipt_1001.html");
        for (String shown : new String[] {"J-1001", "Harbour Cafe", "Travel", "On site", "INV-1001", "PART-SEAL", "Group head seal kit", "$266.80"}) {
            assertTrue(shown + " in the full receipt", full.contains(shown));
        }
        // Index 1 selects Narrow, and the preview then writes and loads the narrow file.
        bar.setSelectedNavigationItem(1);
        String narrow = rendered(preview, "receipt_narrow_1001.html");
        assertTrue(narrow.contains("J-1001") && narrow.contains("$266.80"));
        // Print hands the page to Android's print framework (no print spooler here to take the job).
        assertTrue(shadowOf(preview).clickMenuItem(R.id.print));

        // A template link (as a browser or e-mail hands it to the app) installs a custom template.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(server.baseUrl() + "/templates/site_report.zip"));
        // The manifest must route a VIEW intent for a .zip URL on the server to
        // LoadTemplateActivity, and the screen shows the file name.
        assertEquals(LoadTemplateActivity.class.getName(), App.get().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        LoadTemplateActivity load = Robolectric.buildActivity(LoadTemplateActivity.class, link).setup().get();
        assertTrue(Screens.text(load).contains("site_report.zip"));
        // Cleared so that the next started service can only be one started by the button below.
        shadowOf(App.get()).clearStartedServices();
        // Pressing button2 must finish the screen and start the download service.
        click(load.findViewById(R.id.button2));
        assertTrue(load.isFinishing());
        Intent download = shadowOf(App.get()).getNextStartedService();
        assertEquals(TemplateDownloadService.class.getName(), download.getComponent().getClassName());
        // Runs the service's intent handling on this thread, so the template is unzipped and
        // installed by the time the call returns.
        Robolectric.buildIntentService(TemplateDownloadService.class, download).create().handleIntent();
        assertNotNull("template installed", PrintGenerator.findTemplate(App.getTemplateDirectory(), "html"));
        assertTrue(notified("Template installed."));

        // A fresh preview built from the same intent must now list the installed template as a
        // third mode.
        PrintPreviewActivity again = Robolectric.buildActivity(PrintPreviewActivity.class, print).setup().get();
        assertEquals("Full, Narrow, Custom", modes(again));
        again.getSupportActionBar().setSelectedNavigationItem(2);
        // The custom page's file is named after the zip's base name plus the job id.
        String custom = rendered(again, "site_report_1001.html");
        assertTrue(custom, custom.contains("<h1>Drabelia Demo Services</h1><p>Site report J-1001 for Harbour Cafe, by Alex"));
        assertTrue(custom, custom.contains("<p>1. Travel: Completed</p><p>2. On site: Not completed</p>"));
        assertTrue(custom, custom.contains("<p>Total due $266.80</p>"));
    }

    // ---- helpers -------------------------------------------------------------------------------

    /** Presses Reports on the job's Details tab and picks the sheet item with that title. */
    static void report(JobDetailsActivity details, String title) {
        // The more button opens the sheet as a dialog, and the latest dialog is taken to be that
        // sheet.
        click(fragment(details, JobDetailsFragment.class).getView().findViewById(R.id.job_details_more_button));
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's entries sit in a GridView whose adapter yields MenuItems. Entries of other
        // types are skipped.
        GridView grid = find(sheet.getWindow().getDecorView(), GridView.class);
        ListAdapter a = grid.getAdapter();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            if (!(item instanceof MenuItem)) continue;
            offered.add(String.valueOf(((MenuItem) item).getTitle()));
            // contentEquals compares against the CharSequence title, which need not be a String.
            if (title.contentEquals(((MenuItem) item).getTitle())) {
                // performItemClick runs through the grid's item listener, as a tap on the item
                // would.
                grid.performItemClick(a.getView(i, null, grid), i, a.getItemId(i));
                idle();
                return;
            }
        }
        // The message lists every title that was offered, so a renamed or hidden item shows what
        // was there instead.
        throw new AssertionError(title + " not in the Reports sheet " + offered);
    }

    static void selectTab(JobDetailsActivity details, String title) {
        // Selects each tab whose text matches. A title with no matching tab selects nothing and
        // does not fail, so the caller sees that only through later checks.
        com.google.android.material.tabs.TabLayout tabs = details.findViewById(R.id.job_details_tab_layout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle();
    }

    static View emailPicker(JobDetailsActivity details) {
        idle();
        // The picker is a DialogFragment looked up by its tag. It exists only after an e-mail item
        // was chosen in the sheet.
        DialogFragment picker = (DialogFragment) details.getSupportFragmentManager().findFragmentByTag(JobDetailsFragment.TAG_EMAIL_PICKER_FRAGMENT);
        assertNotNull("e-mail picker shown", picker);
        return picker.getView();
    }

    static List<Notification> shown() {
        NotificationManager nm = (NotificationManager) App.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Everything the shadow NotificationManager has recorded for the app.
        return shadowOf(nm).getAllNotifications();
    }

    /**
     * Returns the first notification whose EXTRA_TEXT ends with textEnd, or null. Notifications
     * without a text are skipped.
     */
    static Notification notification(String textEnd) {
        for (Notification n : shown()) {
            CharSequence text = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().endsWith(textEnd)) return n;
        }
        return null;
    }

    static boolean notified(String textEnd) {
        return notification(textEnd) != null;
    }

    /**
     * Uses the same match as notification but counts the hits, e.g. 2 once both downloads have
     * finished.
     */
    static int notifications(String textEnd) {
        int n = 0;
        for (Notification each : shown()) {
            CharSequence text = each.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().endsWith(textEnd)) n++;
        }
        return n;
    }

    /** The report kinds the preview's drop-down offers. */
    @SuppressWarnings("unchecked")
    static String modes(PrintPreviewActivity preview) throws Exception {
        // Reads the activity's private modes list by reflection and checks its size against the
        // action bar's navigation items, so the drop-down and the list cannot drift apart
        // unnoticed. The result is joined as e.g. "Full, Narrow".
        java.lang.reflect.Field f = PrintPreviewActivity.class.getDeclaredField("modes");
        f.setAccessible(true);
        List<String> modes = (List<String>) f.get(preview);
        assertEquals(modes.size(), preview.getSupportActionBar().getNavigationItemCount());
        return String.join(", ", modes);
    }

    /** Waits for the preview to load the page written to that file of the shared directory; its HTML. */
    static String rendered(PrintPreviewActivity preview, String fileName) throws Exception {
        WebView web = preview.findViewById(R.id.print_preview);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the endsWith test simply
        // stays false until the page loads.
        waitFor("the preview of " + fileName, () -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith(fileName));
        // The HTML is read from the written file as UTF-8, not taken from the WebView.
        return FileUtils.readFileToString(new File(App.getSharedDirectory(), fileName), StandardCharsets.UTF_8);
    }
}
