/*
 * Runs two Robolectric tests of job 1001's health-and-safety tab. The first adds, acknowledges,
 * edits and deletes a hazard, and the second signs the hazard declaration on the signature pad and
 * then deletes the signature. Each test logs in with loggedIn, opens the job with openJob and the
 * tab with openTab, then acts on views directly and calls idle to drain the main looper so
 * fragment transactions and dialogs have run. Results are checked against the server's JSON, read
 * under a lock on server.state() and returned as deep copies, and against the local database
 * through Daos.
 */
package com.drabelia.android;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.host.Screens;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardUpdate;
import com.drabelia.android.model.Job;
import com.drabelia.android.ui.HazardsFragment;
import com.drabelia.android.ui.MainActivity;
import com.drabelia.android.ui.jobdetail.JobDetailsActivity;
import com.drabelia.android.ui.osh.EditHazardFragment;
import com.drabelia.android.ui.osh.EditHazardSignatureFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.function.Predicate;

/** The hazards of a job's H&S tab and their signatures, against the stand-in. */
public class HazardsTest extends AppRun {

    /** Add a hazard from a template, acknowledge, edit it, delete it; each change reaches the stand-in. */
    @Test
    public void recordsHazardsOnTheJob() throws Exception {
        // Returns only after the first sync has stored more than three jobs and at least two
        // template hazards, so the tab has something to list.
        MainActivity main = loggedIn();
        JobDetailsActivity details = openJob(main, 1001);
        HazardsFragment tab = openTab(details, R.string.job_tab_health_and_safety, HazardsFragment.class);
        // The dispatcher's hazard must already be listed before any change, since later steps rely
        // on it staying.
        assertTrue(Screens.text(tab.getView()).contains("Hot surfaces"));

        // Save the dispatcher's hazard unchanged: nothing is queued for the server.
        clickRow(tab.getView().findViewById(R.id.hs_items_list), "Hot surfaces");
        editor(tab).saveButton.performClick();
        assertEquals("no HazardUpdate for an unchanged hazard", 0, count(HazardUpdate.class));
        // Runs what the save posted to the main looper before the add button is tapped.
        idle();

        // Add: template "Working at height", fill its two fields, save.
        tab.getView().findViewById(R.id.hs_add_button).performClick();
        idle();
        // The template picker is a child fragment of the tab found by its tag, so the add tap must
        // have been idled first.
        Fragment picker = tab.getChildFragmentManager().findFragmentByTag("HazardsFragment.SelectHazardTemplate");
        clickRow(picker.getView().findViewById(R.id.select_template_list), "Working at height");
        EditHazardFragment editor = editor(tab);
        // Fields are found by the content description of their value view, so the label must match
        // exactly.
        type(editor, "Height (m)", "4");
        choose(editor, "Harness checked", 1); // Yes
        editor.saveButton.performClick();
        idle();
        // Polls until the server lists a hazard with this description on job 1001.
        waitFor("the new hazard on the stand-in", () -> hazard("Working at height") != null);
        JsonObject sent = hazard("Working at height");
        // The server keeps every field value as a string, so the typed number comes back as "4"
        // and the spinner's second entry as "true".
        assertEquals("4", fieldValue(sent, "Height (m)"));
        assertEquals("true", fieldValue(sent, "Harness checked"));

        // All hazards complete: the acknowledgement shows; ticking it goes out as a JobUpdate.
        TextView ack = tab.getView().findViewById(R.id.hs_ack);
        waitFor("the acknowledgement box", () -> ack.isShown());
        ack.performClick();
        // The has check comes first so a job without the key reads as false rather than throwing;
        // a present but false flag keeps the wait going.
        waitFor("the acknowledgement on the stand-in", () -> server.job(1001).has("has_acknowledged_hazards")
                && server.job(1001).get("has_acknowledged_hazards").getAsBoolean());

        // Edit: change the height.
        clickRow(tab.getView().findViewById(R.id.hs_items_list), "Working at height");
        editor = editor(tab);
        type(editor, "Height (m)", "6");
        editor.saveButton.performClick();
        waitFor("the edited height on the stand-in", () -> "6".equals(fieldValue(hazard("Working at height"), "Height (m)")));

        // Delete: once the next fetch has brought back who created it, the worker may delete it.
        // That sync also drops the template field the server no longer lists.
        assertEquals(1, templateCustomFields("hz-tpl-hot-surfaces"));
        // Takes the same lock as the lookups; the first entry of hazard_templates has to be the
        // template checked by uuid below.
        synchronized (server.state()) {
            server.state().getAsJsonArray("hazard_templates").get(0).getAsJsonObject().add("custom_fields", new com.google.gson.JsonArray());
        }
        // Taps the drawer's sync item as a user would; it runs once here and is then handed to
        // waitFor as its third argument.
        Runnable sync = () -> ((com.google.android.material.navigation.NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_sync, 0);
        sync.run();
        // Long.valueOf(11).equals is used instead of == so a null createdByUserId reads as false
        // rather than throwing on unboxing.
        waitFor("the hazard's creator from the stand-in", () -> localHazard("Working at height") != null
                && Long.valueOf(11).equals(localHazard("Working at height").createdByUserId), sync);
        waitFor("the dropped template field gone", () -> templateCustomFields("hz-tpl-hot-surfaces") == 0, sync);
        clickRow(tab.getView().findViewById(R.id.hs_items_list), "Working at height");
        editor = editor(tab);
        // isShown holds only if the button and every ancestor are visible.
        assertTrue("delete offered for one's own hazard", editor.deleteButton.isShown());
        editor.deleteButton.performClick();
        waitFor("the hazard gone from the stand-in", () -> hazard("Working at height") == null);
        // Only the worker's own hazard is removed; the dispatcher's stays on the server.
        assertNotNull("the dispatcher's hazard stays", hazard("Hot surfaces"));
    }

    /**
     * "Add signature" under the declaration opens the signature pad; without a name the
     * editor refuses it, with a name and strokes it is saved and reaches the stand-in.
     */
    @Test
    public void signsTheHazardDeclaration() throws Exception {
        MainActivity main = loggedIn();
        // the first sync's end shows the server's alert messages: let that come before the pad's dialogs
        waitFor("the first sync to end", () -> !com.drabelia.android.api.SyncState.isSyncRunning());
        idle();
        JobDetailsActivity details = openJob(main, 1001);
        HazardsFragment tab = openTab(details, R.string.job_tab_health_and_safety, HazardsFragment.class);
        // Rows are built through the adapter with no recycled view, so the declaration row is
        // found even though the list is not laid out.
        AdapterView<?> list = tab.getView().findViewById(R.id.hs_items_list);
        ListAdapter rows = (ListAdapter) list.getAdapter();
        View declaration = null;
        // The loop stops at the first row that carries an add-signature button.
        for (int i = 0; i < rows.getCount() && declaration == null; i++) {
            View row = rows.getView(i, null, (ViewGroup) list);
            if (row.findViewById(R.id.hazard_add_signature_button) != null) declaration = row;
        }
        assertTrue(Screens.text(declaration).contains("I have read the hazards on this site"));
        declaration.findViewById(R.id.hazard_add_signature_button).performClick();
        idle();
        // The pad is a child fragment of the tab, added under this tag by the button's click.
        EditHazardSignatureFragment pad = (EditHazardSignatureFragment) tab.getChildFragmentManager()
                .findFragmentByTag("HazardsFragment.HazardSignatureEditor");
        assertNotNull("the signature pad", pad);
        View padView = pad.getView();

        // Strokes without a name: refused.
        sign(padView.findViewById(R.id.signature_field));
        padView.findViewById(R.id.hs_signature_editor_done_button).performClick();
        idle();
        // getLatestDialog returns the most recently shown dialog, which should be the refusal
        // message.
        assertTrue(Screens.text(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Please enter your name and sign."));
        // Dismissed so the message does not stay over the pad for the next step.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertTrue("the pad stays open", pad.isAdded());

        ((EditText) padView.findViewById(R.id.signature_signed_by)).setText("Alex Worker");
        padView.findViewById(R.id.hs_signature_editor_done_button).performClick();
        idle();
        // With a name and strokes, done removes the pad, so isAdded turns false.
        assertFalse("the pad closes", pad.isAdded());
        waitFor("the signature on the stand-in", () -> signature("Alex Worker") != null);
        // The stored value is the strokes as text that includes a pointLists key.
        assertTrue(signature("Alex Worker").get("value").getAsString().contains("pointLists"));

        // Deleted from its row: the stand-in deletes it too.
        clickRow(list, "Alex Worker");
        ((EditHazardSignatureFragment) tab.getChildFragmentManager().findFragmentByTag("HazardsFragment.HazardSignatureEditor"))
                .getView().findViewById(R.id.hs_signature_editor_delete_button).performClick();
        // Waits until no HazardSignatureUpdate rows are left queued locally, then checks that the
        // server no longer has the signature.
        waitFor("the delete sent", () -> count(com.drabelia.android.model.HazardSignatureUpdate.class) == 0);
        assertNull(signature("Alex Worker"));
    }

    /** Draws a stroke across the pad, as a finger does. */
    static void sign(View pad) {
        // An unlaid pad has width 0; measuring and laying it out at exactly 600 by 300 puts every
        // point below inside its bounds.
        if (pad.getWidth() == 0) {
            pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            pad.layout(0, 0, 600, 300);
        }
        long t = android.os.SystemClock.uptimeMillis();
        float[][] points = {{60, 200}, {150, 120}, {260, 180}, {400, 90}, {520, 150}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : android.view.MotionEvent.ACTION_MOVE;
            // All events share down time t and are spaced 16 ms apart: the five points fall at t,
            // t+16, t+32, t+48 and t+64, and the up comes at t+100 on the last point.
            pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 16, action, points[i][0], points[i][1], 0));
        }
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 520, 150, 0));
    }

    /**
     * Scans job 1001's hazard_signatures under the lock and returns a deep copy of the first
     * match, so the caller can read it outside the lock; null when the key is absent or nothing
     * matches.
     */
    JsonObject signature(String name) {
        synchronized (server.state()) {
            JsonObject job = server.job(1001);
            if (!job.has("hazard_signatures")) return null;
            for (JsonElement s : job.getAsJsonArray("hazard_signatures")) {
                JsonObject o = s.getAsJsonObject();
                if (o.has("signed_by_name") && name.equals(o.get("signed_by_name").getAsString())) return o.deepCopy();
            }
        }
        return null;
    }

    // ---- helpers shared by the tests of this class ----

    MainActivity loggedIn() throws Exception {
        // Waits for more than three jobs and at least two template hazards before returning.
        MainActivity main = start(MainActivity.class, logIn(ALEX, ALEX_PASSWORD));
        waitFor("the first sync", () -> count(Job.class) > 3 && prototypes() >= 2);
        return main;
    }

    static JobDetailsActivity openJob(FragmentActivity from, long jobId) {
        return start(JobDetailsActivity.class, JobDetailsActivity.newIntent(from, jobId, false, null));
    }

    /** Selects the tab with that title, as a tap on it does, and returns its page. */
    static <T extends Fragment> T openTab(JobDetailsActivity details, int title, Class<T> type) {
        // Every tab whose text equals the title is selected in turn, so with duplicates the last
        // one stays selected.
        TabLayout tabs = details.findViewById(R.id.job_details_tab_layout);
        String name = details.getString(title);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (name.contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        idle();
        ViewPager pager = details.findViewById(R.id.job_details_container);
        // Confirms the pager really moved to that page before its fragment is looked up.
        assertEquals(name, String.valueOf(pager.getAdapter().getPageTitle(pager.getCurrentItem())));
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            // Fragments whose view has not been created yet are skipped.
            if (type.isInstance(f) && f.getView() != null) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the tab " + name + ": " + details.getSupportFragmentManager().getFragments());
    }

    /** Taps the first row of the list whose texts contain text. */
    static void clickRow(AdapterView<?> list, String text) {
        // Idles first so the adapter reflects pending changes. Matching is by substring, so the
        // first row containing the text wins.
        idle();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, (ViewGroup) list);
            if (Screens.text(row).contains(text)) {
                list.performItemClick(row, i, adapter.getItemId(i));
                // Idles after the click so any editor the tap opens has been added.
                idle();
                return;
            }
        }
        throw new AssertionError("no row with " + text + " in " + Screens.text(list));
    }

    static EditHazardFragment editor(HazardsFragment tab) {
        idle();
        // Idled first because the editor arrives through a fragment transaction that may still be
        // pending.
        EditHazardFragment editor = (EditHazardFragment) tab.getChildFragmentManager().findFragmentByTag("HazardsFragment.HazardEditor");
        assertNotNull("the hazard editor", editor);
        return editor;
    }

    static View field(EditHazardFragment editor, String label) {
        for (int i = 0; i < editor.fieldContainer.getChildCount(); i++) {
            // Each child of the field container is searched for a descendant tagged as a field
            // value, and the first one whose content description equals the label is returned.
            View value = editor.fieldContainer.getChildAt(i).findViewWithTag("hazard_field_value");
            if (value != null && label.contentEquals(value.getContentDescription())) return value;
        }
        throw new AssertionError("no field " + label);
    }

    /**
     * The cast fails if the label belongs to a widget other than a text field.
     */
    static void type(EditHazardFragment editor, String label, String text) {
        ((EditText) field(editor, label)).setText(text);
    }

    /** Picks an entry of a spinner; the selection is reported once the spinner is laid out, as on a device. */
    static void choose(EditHazardFragment editor, String label, int position) {
        // Lets Robolectric report a spinner's selection once it is laid out, as on a device, and
        // the assert confirms it took effect.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Spinner spinner = (Spinner) field(editor, label);
        spinner.setSelection(position);
        idle();
        assertEquals(position, spinner.getSelectedItemPosition());
    }

    /**
     * Under the lock, returns a deep copy of the first hazard on job 1001 with that description,
     * or null.
     */
    JsonObject hazard(String description) {
        synchronized (server.state()) {
            for (JsonElement h : server.job(1001).getAsJsonArray("hazards")) {
                if (description.equals(h.getAsJsonObject().get("description").getAsString())) return h.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    /**
     * Returns null for a null hazard, a missing label, or a value that is absent or JSON null;
     * otherwise returns the value as a string, such as "true" for a chosen Yes.
     */
    static String fieldValue(JsonObject hazard, String label) {
        if (hazard == null) return null;
        for (JsonElement f : hazard.getAsJsonArray("fields")) {
            JsonObject o = f.getAsJsonObject();
            if (label.equals(o.get("label").getAsString())) return o.has("value") && !o.get("value").isJsonNull() ? o.get("value").getAsString() : null;
        }
        return null;
    }

    /**
     * Template rows share the description column, so the first row that is not a prototype is the
     * job's own hazard.
     */
    static Hazard localHazard(String description) {
        try {
            for (Hazard h : Daos.getStringId(Hazard.class).queryForEq(Hazard.COLUMN_DESCRIPTION, description)) {
                if (!h.isPrototype) return h;
            }
        } catch (Exception e) {
            // Database failures become assertion failures so the test stops with the cause
            // attached.
            throw new AssertionError(e);
        }
        return null;
    }

    /**
     * An exception counts as zero, so a failed poll simply reads as not ready yet.
     */
    static long prototypes() {
        try {
            return Daos.getStringId(Hazard.class).queryBuilder().where().eq(Hazard.COLUMN_IS_PROTOTYPE, true).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    static int templateCustomFields(String uuid) {
        try {
            // A missing uuid makes queryForId return nothing, and the resulting exception becomes
            // an assertion failure.
            return Daos.getStringId(Hazard.class).queryForId(uuid).customFields.size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Casts to Class<Object> to satisfy the Daos.get signature; any failure counts as zero.
     */
    static long count(Class<?> type) {
        try {
            return Daos.get((Class<Object>) type).countOf();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Runs every task on the main looper that is due now; most helpers call it so view and
     * fragment changes are settled before the next check.
     */
    static void idle() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
