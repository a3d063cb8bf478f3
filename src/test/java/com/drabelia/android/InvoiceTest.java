package com.drabelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.drabelia.android.api.SyncScheduler;
import com.drabelia.android.api.SyncState;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.InvoiceUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.PricebookItem;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.jobdetail.JobInvoiceFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.TreeMap;

import stub.server.StandInServer;

/** The invoice tab of a job, edited as a worker does, reaching the stand-in. */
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
        // The worker refreshes the list first: each fetch stores the job's invoice anew.
        pullToRefresh(server, main);
        // Then edited offline, as on a site without signal: the app only queues the changes, and
        // no sync's answer lands mid-edit to hand the tab the server's older invoice.
        android.net.NetworkInfo network = online(null);
        waitFor("a sync still under way to end", () -> !SyncState.isSyncRunning());
        ActivityController<JobDetailsActivity> screen = openJob(1001L, "Invoice");
        JobInvoiceFragment tab = fragment(screen.get(), JobInvoiceFragment.class);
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
        list.performItemClick(row(v, "PART-SEAL"), position(v, "PART-SEAL"), 0);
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
        assertEquals("Steam wand replaced", text(header(v), R.id.invoice_list_header_text));

        // Back online, the app's own queue (MainActivity's automatic sender) sends each change with putInvoice.
        online(network);
        waitFor("the invoice updates to be sent", () -> count(InvoiceUpdate.class) == 0 && !SyncState.isSyncRunning());
        JsonObject invoice = server.job(1001).getAsJsonObject("invoice");
        assertEquals(10.0, invoice.get("tax_rate").getAsDouble(), 0);
        assertEquals("Steam wand replaced", invoice.get("description").getAsString());
        assertEquals("{CALL=1.0 x 65.0, PART-SEAL=2.0 x 30.0, PART-WAND=1.0 x 120.0}", lines(invoice).toString());
        // The office makes it two wands; the worker's next sync reloads the tab: rows and totals alike.
        synchronized (server.state()) {
            for (JsonElement li : invoice.getAsJsonArray("line_items")) {
                if ("PART-WAND".equals(li.getAsJsonObject().get("code").getAsString())) li.getAsJsonObject().addProperty("actual_quantity", 2);
            }
        }
        pullToRefresh(server, main);
        idle();
        assertEquals("$ 365.00", text(tab.getView(), R.id.invoice_subtotal_value));
        assertEquals("$ 401.50", text(tab.getView(), R.id.invoice_total_value));
        assertEquals("Steam wand replaced", text(header(tab.getView()), R.id.invoice_list_header_text));
        assertFalse("every line synced:\n" + rowsText(tab.getView()), rowsText(tab.getView()).contains("Not yet sent"));

        // Leaving the job fetches it again (jobs/1001.json): the stored invoice is the server's.
        int before = server.requests().size();
        screen.pause().stop().destroy();
        waitFor("the job to be fetched again", () -> requested(server, "GET", "/mobile/v4/jobs/1001.json", before) && !SyncState.isSyncRunning());
        Job job = query(() -> Daos.get(Job.class).queryForId(1001L));
        assertEquals("Steam wand replaced", job.invoice.description);
        assertEquals(10.0, job.invoice.tax_rate, 0);
        TreeMap<String, String> stored = new TreeMap<>();
        for (LineItem li : job.invoice.line_items) stored.put(li.code, li.actual_quantity + " x " + li.unit_cost + (li.remote_id == null ? " (local)" : ""));
        assertEquals(lines(invoice), stored);
    }

    /**
     * The error path: the dispatcher locks the invoice's lines after the worker's last sync, so
     * the server refuses the worker's change (422). The refused update reaches
     * InvoiceUpdateHandler, stays queued (stood down) and the line shows "Not yet sent".
     */
    @Test
    public void refusedChangeStaysNotSynced() throws Exception {
        start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitForJobsAndPricebooks();
        JobInvoiceFragment tab = fragment(openJob(1001L, "Invoice").get(), JobInvoiceFragment.class);
        View v = tab.getView();
        synchronized (server.state()) {
            server.job(1001).getAsJsonObject("invoice").addProperty("line_items_editable", false);
        }
        int before = server.requests().size();
        ListView list = v.findViewById(R.id.invoice_items_list);
        list.performItemClick(row(v, "PART-SEAL"), position(v, "PART-SEAL"), 0);
        DialogFragment editor = dialog(tab, "line_item");
        ((EditText) editor.getView().findViewById(R.id.line_item_actual_quantity)).setText("3");
        click(editor.getView().findViewById(R.id.line_item_editor_accept_button));

        waitFor("the server to refuse the change", () -> status(server, "PUT", "/mobile/v4/jobs/1001/invoice.json", before) == 422
                && !SyncState.isSyncRunning());
        idle();
        assertTrue(Screens.text(row(v, "PART-SEAL")), Screens.text(row(v, "PART-SEAL")).contains("Not yet sent"));
        List<InvoiceUpdate> queued = query(() -> Daos.get(InvoiceUpdate.class).queryForAll());
        assertEquals(1, queued.size());
        assertTrue("stood down", queued.get(0).isWithinStandDownTime());
        assertEquals("1.0 x 24.5", lines(server.job(1001).getAsJsonObject("invoice")).get("PART-SEAL"));
    }

    /** A line's price: quotes price the requested quantity (none = 0), jobs the actual one (none = no price). */
    @Test
    public void linePriceUsesRequestedOrActualQuantity() {
        LineItem li = new LineItem();
        li.unit_cost = 2.5;
        li.requested_quantity = 4.0;
        li.actual_quantity = 3.0;
        assertEquals(10.0, li.getLinePrice(true), 0);
        assertEquals(7.5, li.getLinePrice(false), 0);
        li.requested_quantity = null;
        li.actual_quantity = null;
        assertEquals(0.0, li.getLinePrice(true), 0);
        assertNull(li.getLinePrice(false));
    }

    // ---- helpers shared with ReportsTest ------------------------------------------------------

    /** Sets the device's active network (null: offline) and returns the one it had. */
    static android.net.NetworkInfo online(android.net.NetworkInfo network) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) App.get().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo before = cm.getActiveNetworkInfo();
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(network);
        return before;
    }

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
                && !SyncState.isSyncRunning());
    }

    /** Opens a job as its row in the list does, then the tab with that title. */
    static ActivityController<JobDetailsActivity> openJob(long jobId, String tabTitle) {
        Job job = query(() -> Daos.get(Job.class).queryForId(jobId));
        ActivityController<JobDetailsActivity> screen = Robolectric.buildActivity(JobDetailsActivity.class,
                JobDetailsActivity.newIntent(App.get(), jobId, job.is_quote, null)).setup();
        idle();
        if (tabTitle != null) {
            TabLayout tabs = screen.get().findViewById(R.id.job_details_tab_layout);
            TabLayout.Tab found = null;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                if (tabTitle.contentEquals(tabs.getTabAt(i).getText())) found = tabs.getTabAt(i);
            }
            assertNotNull("tab " + tabTitle, found);
            found.select();
            idle();
        }
        return screen;
    }

    /** The list's pull-to-refresh, as a swipe down starts it; returns once that full sync has run. */
    static void pullToRefresh(StandInServer server, MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = find(main.getWindow().getDecorView(), SwipeRefreshLayout.class);
        Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        // A user pulls once the list shows the last sync done; the app drops a refresh within 4 s of the last sync request.
        Field last = SyncScheduler.class.getDeclaredField("lastSyncTime");
        last.setAccessible(true);
        waitFor("the last sync to end", () -> !SyncState.isSyncRunning() && System.currentTimeMillis() - query(() -> last.getLong(null)) > 4100);
        int before = server.requests().size();
        ((SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        waitFor("the refresh", () -> requested(server, "GET", "/mobile/v4/jobs.json", before) && !SyncState.isSyncRunning());
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The status of the last such request after the first {@code after} requests; 0 when none. */
    static int status(StandInServer server, String method, String path, int after) {
        synchronized (server.state()) {
            JsonArray all = server.requests();
            int status = 0;
            for (int i = after; i < all.size(); i++) {
                JsonObject r = all.get(i).getAsJsonObject();
                if (method.equals(r.get("method").getAsString()) && path.equals(r.get("path").getAsString())) status = r.get("status").getAsInt();
            }
            return status;
        }
    }

    /** Whether the stand-in served that request after the first {@code after} requests. */
    static boolean requested(StandInServer server, String method, String path, int after) {
        synchronized (server.state()) {
            JsonArray all = server.requests();
            for (int i = after; i < all.size(); i++) {
                JsonObject r = all.get(i).getAsJsonObject();
                if (method.equals(r.get("method").getAsString()) && path.equals(r.get("path").getAsString())) return true;
            }
            return false;
        }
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

    /** What the invoice list's rows show (the list is not laid out here, so each row is built as the list would). */
    static String rowsText(View invoiceTab) {
        ListView list = invoiceTab.findViewById(R.id.invoice_items_list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.append(Screens.text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return out.toString();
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
