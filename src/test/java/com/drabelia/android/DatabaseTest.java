/*
 * Checks the app's SQLite schema and its job storage path outside any screen. One test compares
 * the tables on disk with the model classes that DB lists. The other parses the server's JSON for
 * job 1001 with the app's Gson, saves it with JobFetcher, and reads every nested collection back
 * through the DAOs.
 */
package com.drabelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabelia.android.api.fetcher.JobFetcher;
import com.drabelia.android.api.interfaces.SyncEvents;
import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.host.AppRun;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobNote;
import com.drabelia.android.model.LineItem;
import com.drabelia.android.model.Step;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.table.DatabaseTableConfig;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app's database on a fresh install, and a job as the server sends it stored through the app's own save path. */
public class DatabaseTest extends AppRun {

    /** Every model class the helper lists gets its table (a failed CREATE is only logged by DB.onCreate). */
    @Test
    public void freshInstallCreatesEveryTable() throws Exception {
        // Opening a writable database runs onCreate on a fresh install, so every table should
        // exist afterwards.
        SQLiteDatabase db = DB.get(App.get()).getWritableDatabase();
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // The model list is private, so it is read by reflection; a static field is read with a
        // null receiver.
        Field f = DB.class.getDeclaredField("modelClasses");
        f.setAccessible(true);
        List<String> missing = new ArrayList<>();
        for (Class<?> model : (Class<?>[]) f.get(null)) {
            // The table name is derived just as ORMLite derives it for SQLite, from the class
            // annotation or the class name.
            String table = DatabaseTableConfig.extractTableName(new SqliteAndroidDatabaseType(), model);
            if (!tables.contains(table)) missing.add(model.getSimpleName() + " (" + table + ")");
        }
        // Comparing the result with an empty list prints every missing table in one failure, not
        // only the first.
        assertEquals("tables not created", Collections.emptyList(), missing);
    }

    /**
     * Job 1001 as the stand-in answers jobs/1001.json (steps, custom fields, customer and on-site
     * contact, hazards, notes, invoice) parses with the app's Gson, is saved by JobFetcher's save path and reads back
     * whole through the DAOs.
     */
    @Test
    public void serverJobIsStoredAndReadBack() throws Exception {
        // The JSON is taken straight from the server's state, so it is exactly what jobs/1001.json
        // returns.
        String sent = server.job(1001).toString();

        Job job = GsonInstance.getInstance().fromJson(sent, Job.class);
        // A start time of 0L is passed; saveJobs writes the job and its children as a sync would.
        new JobFetcher(App.get(), new SyncEvents(), 0L).saveJobs(Collections.singletonList(job));

        Job stored = Daos.get(Job.class).queryForId(1001L);
        assertNotNull("job stored", stored);
        assertEquals("J-1001", stored.display_id);
        assertEquals(Long.valueOf(201), stored.customer_id);
        assertEquals("Harbour Cafe", stored.customer_name);
        List<String> steps = new ArrayList<>();
        // Each step is written as its name plus "+" when completed and "-" when not, so both order
        // and state are checked in one list.
        for (Step s : stored.steps) steps.add(s.name + (s.isCompleted() ? "+" : "-"));
        assertEquals(List.of("Travel+", "On site-", "Complete-"), steps);
        // All 11 custom fields of the job are stored, and they read back in order starting with
        // Fault description.
        assertEquals(11, stored.custom_fields.size());
        List<String> labels = new ArrayList<>();
        for (CustomField cf : stored.getCustom_fields()) labels.add(cf.getLabel());
        assertEquals("Fault description", labels.get(0));
        assertTrue(labels.contains("Service manual"));
        assertEquals(1, stored.notes.size());
        JobNote note = stored.notes.iterator().next();
        assertEquals("Gate code 4821. Ask for Mia.", note.body);
        assertEquals(1, stored.hazards.size());
        Hazard h = stored.hazards.iterator().next();
        assertEquals("hz-1001-hot", h.uuid);
        assertEquals("Hot surfaces", h.description);
        List<String> hazardFields = new ArrayList<>();
        for (HazardField hf : h.fields) hazardFields.add(hf.label + "=" + hf.value);
        // Hazard fields are checked with containsAll, so their order does not matter.
        assertTrue(hazardFields.toString(), hazardFields.containsAll(List.of("Risk level=Medium", "Gloves worn=true")));
        assertEquals("Mia (manager)", stored.adhoc_contact.name);
        assertEquals("Pressure gauge", stored.equipments.iterator().next().name);
        assertEquals(1, stored.periods.size());
        assertNotNull(stored.invoice);
        assertEquals("INV-1001", stored.invoice.number);
        List<String> codes = new ArrayList<>();
        for (LineItem li : stored.invoice.line_items) codes.add(li.code + "@" + li.unit_cost);
        // Unit costs read back as doubles, so 65 shows as "65.0"; line items keep their order.
        assertEquals(List.of("CALL@65.0", "LAB-1@95.0", "PART-SEAL@24.5"), codes);
    }
}
