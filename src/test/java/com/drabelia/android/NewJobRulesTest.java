/*
 * Checks three rules under Robolectric without a server: which workers the picker offers for a
 * job's tags at a given time, when a new job's conditional sections show, and when a job's hazards
 * count as complete and editable. The worker test passes lists built by the helpers to
 * TagUtil.findMatchingWorkers and WorkerSpinnerAdapter. The section test stores a template and its
 * conditions in the local database, then rebuilds NewJobConditionalLogicValidator's cache after
 * each change to the new job's fields. The hazard test recomputes HazardState from scratch after
 * each edit to the job. The validator keeps its cache between calls, so it is cleared after every
 * test.
 */
package com.drabelia.android;

import static org.junit.Assert.*;

import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.Hazard;
import com.drabelia.android.model.HazardField;
import com.drabelia.android.model.HazardSignature;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.JobDependency;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.model.NewJob;
import com.drabelia.android.model.Step;
import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;
import com.drabelia.android.ui.jobcreator.WorkerSpinnerAdapter;
import com.drabelia.android.util.HazardState;
import com.drabelia.android.util.NewJobConditionalLogicValidator;
import com.drabelia.android.util.TagUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/** The rules the new job editor and the H&S tab rest on, without a server. */
@RunWith(RobolectricTestRunner.class)
public class NewJobRulesTest {
    /**
     * One day in milliseconds (86,400,000), used to place tag validity windows and check times
     * relative to now.
     */
    static final long DAY = TimeUnit.DAYS.toMillis(1);

    /**
     * Runs after every test, so a cache built in one test can't decide visibility in the next.
     */
    @After
    public void clearValidator() {
        NewJobConditionalLogicValidator.clearCache();
    }

    /** The worker picker offers only workers holding every tag of the job at its planned time, and always "No worker". */
    @Test
    public void workersMatchTheJobsTagsAtItsTime() {
        // All tag windows are set relative to this instant, so the results don't depend on the
        // date the test runs.
        Date now = new Date();
        // Alex holds tag 1 with no dates and tag 2 valid from 30 days before now to 30 days after;
        // the assertions below treat a null date as no limit on that side.
        Worker alex = worker(11L, "Alex", JobRulesTest.tag(1L, null, null), JobRulesTest.tag(2L, new Date(now.getTime() - 30 * DAY), new Date(now.getTime() + 30 * DAY)));
        Worker sam = worker(12L, "Sam", JobRulesTest.tag(2L, null, null));
        // Pat's tag 1 ended a day ago, so it fails any check at now or later.
        Worker pat = worker(13L, "Pat", JobRulesTest.tag(1L, null, new Date(now.getTime() - DAY)));
        // The "No worker" entry; every expected list below begins with it, whatever tags are asked
        // for.
        Worker nobody = Worker.noWorker(App.get());
        List<Worker> all = Arrays.asList(nobody, alex, sam, pat);

        // An empty tag list filters nobody out and keeps the input order.
        assertEquals("no tags: everyone", "No worker,Alex,Sam,Pat", names(TagUtil.findMatchingWorkers(all, new ArrayList<>(), now)));
        assertEquals("tag 1 now: Pat's has run out", "No worker,Alex", names(TagUtil.findMatchingWorkers(all, list(1L), now)));
        assertEquals("tag 2 now", "No worker,Alex,Sam", names(TagUtil.findMatchingWorkers(all, list(2L), now)));
        assertEquals("tags 1 and 2 both needed", "No worker,Alex", names(TagUtil.findMatchingWorkers(all, list(1L, 2L), now)));
        // Sixty days ahead, Alex's tag 2 has ended (it ran to now + 30 days), so nobody but "No
        // worker" holds both tags.
        assertEquals("tags 1 and 2 after Alex's tag 2 runs out", "No worker",
                names(TagUtil.findMatchingWorkers(all, list(1L, 2L), new Date(now.getTime() + 60 * DAY))));
        // Sixty days back, Alex's tag 2 had not started (it starts at now − 30 days), leaving only
        // Sam, whose tag 2 has no dates.
        assertEquals("tag 2 before Alex's starts", "No worker,Sam",
                names(TagUtil.findMatchingWorkers(all, list(2L), new Date(now.getTime() - 60 * DAY))));

        // The picker sorts by name and keeps "No worker" first, where its listener reads no worker.
        List<Worker> picker = Arrays.asList(sam, nobody, pat, alex);
        // The adapter itself is not kept: the assertion reads the same list object, so
        // constructing the adapter must reorder the passed list in place.
        new WorkerSpinnerAdapter(App.get(), picker, 11L);
        assertEquals("No worker,Alex,Pat,Sam", names(picker));
    }

    /**
     * A new job's section shows while the template's condition holds on the value entered in the
     * new job (matched through created_from_field), also while it is being picked and for one of
     * several values; a section inside a hidden section stays hidden.
     */
    @Test
    public void conditionalSectionsFollowTheValuesOfTheNewJob() throws Exception {
        // The template must be stored; at the end of the test, a template id that matches nothing
        // stored hides nothing.
        Job template = new Job();
        template._id = 9100L;
        template.is_prototype = true;
        template.template_name = "Conditional";
        Daos.get(Job.class).create(template);
        // Arguments are condition id, template field id, value and section id: section 7 needs
        // field 501 to be "Parts ordered", section 8 needs field 502 to be "1", section 9 needs
        // field 503 to hold "Gauge".
        condition(template, 1L, "501", "Parts ordered", "7");
        condition(template, 2L, "502", "1", "8");
        condition(template, 3L, "503", "Gauge", "9");

        NewJob job = new NewJob();
        job.template_id = 9100L;
        // Conditions reach these fields through created_from_field: 501 is the outcome, and 502
        // lies in section 7 with the value "1" that drives section 8, so section 8 depends on
        // section 7.
        NewCustomField outcome = field(job, 501L, null, null);
        NewCustomField inSeven = field(job, 502L, "7", "1");
        NewCustomField inEight = field(job, 504L, "8", null);
        NewCustomField parts = field(job, 503L, null, null);
        // For a multi-value field, the condition on "Gauge" holds when any one of its values
        // matches.
        parts.has_multiple_values = true;
        parts.multiple_values = list("Seal kit");
        NewCustomField inNine = field(job, 505L, "9", null);
        NewCustomField free = field(job, 506L, null, null);

        // The cache reflects the fields as they are at this call, so it is rebuilt after every
        // edit below.
        NewJobConditionalLogicValidator.buildCache(job);
        assertTrue("a field outside any section", NewJobConditionalLogicValidator.isConditionallyVisible(free));
        assertFalse("section 7 while the outcome is empty", NewJobConditionalLogicValidator.isConditionallyVisible(inSeven));
        // Field 502 already holds "1" and meets section 8's own condition, yet the field in
        // section 8 stays hidden because 502 lies in hidden section 7.
        assertFalse("section 8 inside hidden section 7, though its switch is on", NewJobConditionalLogicValidator.isConditionallyVisible(inEight));
        assertFalse("section 9: Gauge not among the parts", NewJobConditionalLogicValidator.isConditionallyVisible(inNine));

        outcome.value = "Parts ordered";
        parts.multiple_values = list("Seal kit", "Gauge");
        NewJobConditionalLogicValidator.buildCache(job);
        assertTrue("section 7 once the outcome matches", NewJobConditionalLogicValidator.isConditionallyVisible(inSeven));
        assertTrue("section 8 once section 7 shows", NewJobConditionalLogicValidator.isConditionallyVisible(inEight));
        assertTrue("section 9: one of several values", NewJobConditionalLogicValidator.isConditionallyVisible(inNine));

        // This overload takes a field and its pending values: "Fixed" replaces the stored "Parts
        // ordered" for the outcome, so section 7 hides.
        NewJobConditionalLogicValidator.buildCache(job, outcome, list("Fixed"));
        assertFalse("the value being picked counts, not the stored one", NewJobConditionalLogicValidator.isConditionallyVisible(inSeven));

        // Points the job at a template id that was never stored.
        job.template_id = 9999L;
        NewJobConditionalLogicValidator.buildCache(job);
        assertTrue("no stored template: nothing hidden", NewJobConditionalLogicValidator.isConditionallyVisible(inSeven));
    }

    /**
     * Hazards are complete when every hazard field and every visible required custom field is
     * filled in, and every required (not optional) signature has a name and strokes; editing
     * stops once the job is complete or while it depends on other jobs.
     */
    @Test
    public void hazardCompleteness() {
        // A job with one unfinished step and no dependencies, so hazards start out editable.
        Job job = new Job();
        job._id = 1001L;
        job.enable_hazards = true;
        job.steps = new ArrayList<>(Collections.singletonList(new Step()));
        job.depends_on = new ArrayList<>();
        Hazard hot = hazard("Hot surfaces", "Medium");
        // Its Risk field is empty, which alone makes hazardsComplete false.
        Hazard height = hazard("Working at height", "");
        job.hazards = new ArrayList<>(Arrays.asList(hot, height));
        // A signature left at the permission create gives it; the assertion below shows that an
        // unsigned signature of this kind leaves signatures complete.
        HazardSignature optional = HazardSignature.create();
        job.hazard_signatures = new ArrayList<>(Collections.singletonList(optional));

        HazardState state = HazardState.calculate(App.get(), job);
        assertFalse("a hazard field left empty", state.hazardsComplete);
        assertFalse(state.allHazardsComplete);
        assertTrue("an unsigned optional signature is no gap", state.signaturesComplete);
        assertTrue(state.canAddOrEditHazards);

        // Fills the only empty hazard field; from here, only custom fields and signatures can
        // block completeness.
        height.fields.iterator().next().value = "4";
        CustomField photo = new CustomField();
        photo.type = "text";
        photo.required = true;
        // Hidden, so its required flag does not count until it is shown.
        photo.hidden = true;
        height.customFields.add(photo);
        assertTrue("a hidden required field does not count", HazardState.calculate(App.get(), job).allHazardsComplete);
        photo.hidden = false;
        assertFalse("a visible required field left empty", HazardState.calculate(App.get(), job).allHazardsComplete);
        photo.value = "Harness on";
        assertTrue(HazardState.calculate(App.get(), job).allHazardsComplete);

        HazardSignature required = HazardSignature.create();
        required.permission = HazardSignature.REQUIRED;
        job.hazard_signatures.add(required);
        assertFalse("a required signature not yet signed", HazardState.calculate(App.get(), job).signaturesComplete);
        required.signed_by_name = "Alex Worker";
        // A signer name with an empty point list is still incomplete; the value below holds one
        // list of four numbers.
        required.value = "{\"pointLists\":\"\"}";
        assertFalse("a name without strokes", HazardState.calculate(App.get(), job).signaturesComplete);
        required.value = "{\"pointLists\":\"[[0.1,0.2,0.3,0.4]]\"}";
        state = HazardState.calculate(App.get(), job);
        assertTrue(state.signaturesComplete);
        assertTrue(state.allHazardsComplete);

        JobDependency dependency = new JobDependency();
        // Even a dependency marked complete stops editing; only the presence of an entry in
        // depends_on matters here.
        dependency.is_complete = true;
        job.depends_on.add(dependency);
        state = HazardState.calculate(App.get(), job);
        assertFalse("a job depending on others", state.canAddOrEditHazards);
        assertNotNull(state.statusMessage);

        job.depends_on.clear();
        // Completing the only step makes the job complete, which also stops editing and sets a
        // status message.
        job.steps.iterator().next().completed_at = new Date();
        state = HazardState.calculate(App.get(), job);
        assertFalse("a completed job", state.canAddOrEditHazards);
        assertNotNull(state.statusMessage);
    }

    // ---- helpers ----

    static Worker worker(long id, String name, WorkerTagging... tags) {
        // The given tags are copied into a new modifiable list.
        Worker w = new Worker();
        w.id = id;
        w.name = name;
        w.tags = new ArrayList<>(Arrays.asList(tags));
        return w;
    }

    /**
     * Joins the names with commas in list order, so both membership and order are compared as one
     * string.
     */
    static String names(List<Worker> workers) {
        return workers.stream().map(w -> w.name).collect(Collectors.joining(","));
    }

    @SafeVarargs
    static <T> ArrayList<T> list(T... items) {
        // A modifiable copy, unlike Arrays.asList, so callers can add to it or clear it.
        return new ArrayList<>(Arrays.asList(items));
    }

    /**
     * Stores a template condition: section sectionId shows when the field whose id is fieldId has
     * the given value.
     */
    static void condition(Job template, long id, String fieldId, String value, String sectionId) throws Exception {
        CustomFieldCondition c = new CustomFieldCondition();
        c.id = id;
        c.job = template;
        c.custom_field_id = fieldId;
        c.value = value;
        c.section_id = sectionId;
        Daos.get(CustomFieldCondition.class).create(c);
    }

    /** A field of the new job made from the template field with that id, in a section or not. */
    static NewCustomField field(NewJob job, long templateFieldId, String sectionId, String value) {
        // Creates the job's field list on first use; each field is appended to it and points back
        // to the job.
        if (job.custom_fields_attributes == null) job.custom_fields_attributes = new ArrayList<>();
        NewCustomField f = new NewCustomField();
        f.created_from_field = templateFieldId;
        f.section_id = sectionId;
        f.value = value;
        f.job = job;
        job.custom_fields_attributes.add(f);
        return f;
    }

    static Hazard hazard(String description, String value) {
        Hazard h = new Hazard();
        // The description also serves as uuid, so each hazard in a test needs a distinct
        // description.
        h.uuid = description;
        h.description = description;
        // Each hazard gets exactly one text field labelled Risk with the given value, plus an
        // empty custom field list for the test to fill.
        HazardField f = HazardField.create();
        f.label = "Risk";
        f.type = HazardField.TYPE_TEXT;
        f.value = value;
        h.fields = new ArrayList<>(Collections.singletonList(f));
        h.customFields = new ArrayList<>();
        return h;
    }
}
