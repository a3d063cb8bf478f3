package com.drabelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.model.InvoiceUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.PricebookItem;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobInvoiceFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/** Issue 11, job 26: the invoice tab of a job, edited as a worker does, reaching the stand-in. */
public class InvoiceTest extends AppRun {

    /**
     * Job 1001's invoice: delete a line, add one from the "Parts" price book, change a line's
     * quantity and price, the tax rate and the description. The totals follow each change, the
     * app's queue sends the changes with putInvoice and the server holds the new invoice, which
     * the app then shows as synced.
     */
    @Test
    public void editsInvoiceAndServerKeepsIt() throws Exception {
        MainActivity main = start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitForJobsAndPricebooks();
        JobDetailsActivity details = openJob(1001L, "Invoice");
        JobInvoiceFragment tab = fragment(details, JobInvoiceFragment.class);
        View v = tab.getView();
        // CALL 65 + LAB-1 1.5 x 95 + PART-SEAL 24.5 = 232, tax 15 %
        assertEquals("$ 266.80", text(v, R.id.invoice_total_value));

        click(row(v, "LAB-1").findViewById(R.id.invoice_item_delete));
        assertEquals("$ 89.50", text(v, R.id.invoice_subtotal_value));

        v.findViewById(R.id.invoice_add_button).performClick();
        chooseInList(latestAlert(), "Choose from Parts");
        DialogFragment chooser = dialog(tab, "vwork.Pricebookchooser");
        ((EditText) chooser.getView().findViewById(R.id.pricebook_filter_text)).setText("wand");
        ListView items = chooser.getView().findViewById(R.id.pricebook_list_view);
        assertEquals(1, items.getAdapter().getCount());
        Cursor c = (Cursor) items.getAdapter().getItem(0);
        assertEquals("PART-WAND", c.getString(c.getColumnIndex("code")));
        items.performItemClick(items.getAdapter().getView(0, null, items), 0, items.getAdapter().getItemId(0));
        idle();
        assertEquals("$ 209.50", text(v, R.id.invoice_subtotal_value));

        ListView list = v.findViewById(R.id.invoice_items_list);
        View seal = row(v, "PART-SEAL");
        list.performItemClick(seal, position(v, "PART-SEAL"), 0);
        DialogFragment editor = dialog(tab, "line_item");
        ((EditText) editor.getView().findViewById(R.id.line_item_actual_quantity)).setText("2");
        ((EditText) editor.getView().findViewById(R.id.line_item_price)).setText("30");
        click(editor.getView().findViewById(R.id.line_item_editor_accept_button));
        assertEquals("$ 245.00", text(v, R.id.invoice_subtotal_value));

        click(v.findViewById(R.id.invoice_button_edit_tax_rate));
        answer(latestAlert(), "10");
        assertEquals("Tax (10%)", text(v, R.id.invoice_tax_header));
        assertEquals("$ 24.50", text(v, R.id.invoice_tax_value));
        assertEquals("$ 269.50", text(v, R.id.invoice_total_value));

        click(header(v).findViewById(R.id.invoice_list_header_button));
        answer(latestAlert(), "Steam wand replaced");
        assertEquals("Steam wand replaced", ((TextView) header(v).findViewById(R.id.invoice_list_header_text)).getText().toString());

        // The app's own queue (MainActivity's automatic sender) sends the updates.
        waitFor("the invoice updates to be sent", () -> count(InvoiceUpdate.class) == 0);
        JsonObject invoice = server.job(1001).getAsJsonObject("invoice");
        assertEquals(10.0, invoice.get("tax_rate").getAsDouble(), 0);
        assertEquals("Steam wand replaced", invoice.get("description").getAsString());
        assertEquals("{CALL=1.0 x 65.0, PART-SEAL=2.0 x 30.0, PART-WAND=1.0 x 120.0}", lines(invoice).toString());
        assertTrue(server.requests().toString().contains("/mobile/v4/jobs/1001/invoice.json"));

        // The stand-in's next jobs answer brings the invoice back: every line has the server's id.
        waitFor("the invoice to come back from the server", () -> {
            Job job = query(() -> Daos.get(Job.class).queryForId(1001L));
            List<String> codes = new ArrayList<>();
            for (LineItem li : job.invoice.line_items) if (li.remote_id != null) codes.add(li.code);
            codes.sort(null);
            return codes.equals(List.of("CALL", "PART-SEAL", "PART-WAND")) && job.invoice.line_items.size() == 3;
        });
        details.notifyDataShouldReload();
        idle();
        assertEquals("$ 269.50", text(tab.getView(), R.id.invoice_total_value));
        assertFalse(screenText(tab.getView()).contains("Not yet sent"));
        main.finish();
    }

    // ---- helpers shared with ReportsTest ------------------------------------------------------

    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    interface Query<T> {
        T run() throws Exception;
    }

    static <T> T query(Query<T> q) {
        try {
            return q.run();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static long count(Class<?> model) {
        return query(() -> Daos.get(model).countOf());
    }

    static void waitForJobsAndPricebooks() {
        waitFor("the first sync (jobs and price books)", () -> count(Job.class) > 3 && count(PricebookItem.class) > 0
                && !com.drabelia.android.api.SyncState.isSyncRunning());
    }

    /** Opens a job as its row in the list does, then the tab with that title. */
    static JobDetailsActivity openJob(long jobId, String tabTitle) {
        Job job = query(() -> Daos.get(Job.class).queryForId(jobId));
        JobDetailsActivity details = start(JobDetailsActivity.class, JobDetailsActivity.newIntent(App.get(), jobId, job.is_quote, null));
        idle();
        if (tabTitle != null) {
            TabLayout tabs = details.findViewById(R.id.job_details_tab_layout);
            TabLayout.Tab found = null;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabTitle.contentEquals(tabs.getTabAt(i).getText())) found = tabs.getTabAt(i);
            }
            assertNotNull("tab " + tabTitle, found);
            found.select();
            idle();
        }
        return details;
    }

    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    static DialogFragment dialog(Fragment host, String tag) {
        idle();
        DialogFragment d = (DialogFragment) host.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull("dialog " + tag + " shown", d);
        return d;
    }

    static void click(View view) {
        assertTrue("clickable " + view, view.getVisibility() == View.VISIBLE && view.isEnabled());
        view.performClick();
        idle();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String screenText(View root) {
        return com.drabelia.android.host.Screens.text(root);
    }

    static AlertDialog latestAlert() {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("an alert is shown: " + d, d instanceof AlertDialog && d.isShowing());
        return (AlertDialog) d;
    }

    static void chooseInList(AlertDialog alert, String item) {
        ListView list = alert.getListView();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (item.equals(String.valueOf(a.getItem(i)))) {
                list.performItemClick(a.getView(i, null, list), i, a.getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(item + " not offered");
    }

    /** Types the text into the alert's input and presses OK. */
    static void answer(AlertDialog alert, String value) {
        ((EditText) alert.findViewById(android.R.id.edit)).setText(value);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static View header(View invoiceTab) {
        ListView list = invoiceTab.findViewById(R.id.invoice_items_list);
        return list.getAdapter().getView(0, null, list);
    }

    /** The list position (header counted) of the line with that code. */
    static int position(View invoiceTab, String code) {
        ListView list = invoiceTab.findViewById(R.id.invoice_items_list);
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        for (int i = a.getHeadersCount(); i < a.getCount(); i++) {
            if (code.equals(((LineItem) a.getItem(i)).code)) return i;
        }
        throw new AssertionError("no line " + code);
    }

    /** The row the list shows for the line with that code. */
    static View row(View invoiceTab, String code) {
        ListView list = invoiceTab.findViewById(R.id.invoice_items_list);
        return list.getAdapter().getView(position(invoiceTab, code), null, list);
    }

    /** code -> "actual x unit cost" of the server invoice's lines. */
    static TreeMap<String, String> lines(JsonObject invoice) {
        TreeMap<String, String> out = new TreeMap<>();
        for (JsonElement e : invoice.getAsJsonArray("line_items")) {
            JsonObject li = e.getAsJsonObject();
            out.put(li.get("code").getAsString(), li.get("actual_quantity").getAsDouble() + " x " + li.get("unit_cost").getAsDouble());
        }
        return out;
    }
}
