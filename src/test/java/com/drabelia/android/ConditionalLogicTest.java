package com.drabelia.android;

import static org.junit.Assert.*;

import com.drabelia.android.db.DB;
import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.Job;
import com.drabelia.android.util.ConditionalLogicValidator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Conditional sections (util/ConditionalLogicValidator): a section with conditions shows only while
 * a field that drives it holds one of their values; the fields are read from the app's database.
 */
@RunWith(RobolectricTestRunner.class)
public class ConditionalLogicTest {
    private final Job job = new Job();

    @Before
    public void freshDatabase() {
        DB.get(App.get()).truncateAll(App.get());
        job._id = 1001L;
        job.conditions = new ArrayList<>();
        job.custom_fields = new ArrayList<>();
    }

    /** Pick list "Outcome" drives section 7 ("Parts" header + "Part number"); section 8 has no condition. */
    @Test
    public void sectionShowsOnlyWhileItsFieldHoldsTheConditionValue() throws Exception {
        CustomField outcome = field(1, "pick_list", null, "Fixed");
        CustomField header = field(2, "section_header", null, null);
        header.custom_field_id = "_section_7";
        CustomField part = field(3, "text", "7", null);
        CustomField free = field(4, "text", "8", null);
        CustomField orphanSection = field(5, "text", "9", null);
        condition(outcome, "Parts ordered", "7");
        condition(99, "1", "9"); // a field the job doesn't hold: the condition is left out
        save();

        ConditionalLogicValidator.buildCache(job);
        assertFalse(ConditionalLogicValidator.isConditionallyVisible(header));
        assertFalse(ConditionalLogicValidator.isConditionallyVisible(part));
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(outcome));
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(free));
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(orphanSection));

        // the stored value changes: the section shows, header and fields alike
        outcome.value = "Parts ordered";
        Daos.get(CustomField.class).update(outcome);
        ConditionalLogicValidator.buildCache(job);
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(header));
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(part));
    }

    /** Any one value of a multi pick list, and any one of a section's conditions, shows the section. */
    @Test
    public void anyMatchingValueOrConditionShowsTheSection() throws Exception {
        CustomField parts = field(1, "multi_pick_list", null, null);
        parts.has_multiple_values = true;
        parts.multiple_values = new ArrayList<>(Arrays.asList("Seal kit", "Gauge"));
        CustomField present = field(2, "checkbox", null, "0");
        CustomField inSeal = field(3, "text", "11", null);
        CustomField inWand = field(4, "text", "12", null);
        CustomField inSign = field(5, "text", "13", null);
        condition(parts, "Gauge", "11");
        condition(parts, "Steam wand", "12");
        condition(present, "1", "13");
        condition(parts, "Seal kit", "13");
        save();

        ConditionalLogicValidator.buildCache(job);
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(inSeal));
        assertFalse(ConditionalLogicValidator.isConditionallyVisible(inWand));
        assertTrue("checkbox not ticked, but Seal kit chosen", ConditionalLogicValidator.isConditionallyVisible(inSign));
    }

    /** While a field is being edited, the values on screen count instead of the stored ones. */
    @Test
    public void valuesBeingEditedCountBeforeTheStoredOnes() throws Exception {
        // ids of their own: the validator keeps the edited field and values until the next edit
        CustomField present = field(301, "checkbox", null, "0");
        CustomField signer = field(302, "text", "5", null);
        condition(present, "1", "5");
        save();

        ConditionalLogicValidator.buildCache(job, present, new ArrayList<>(Arrays.asList("1")));
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(signer));
        ConditionalLogicValidator.buildCache(job, present, new ArrayList<>(Arrays.asList("0")));
        assertFalse(ConditionalLogicValidator.isConditionallyVisible(signer));
    }

    /** A field inside a hidden section shows nothing, whatever its value: the sections it drives stay hidden. */
    @Test
    public void sectionDrivenFromAHiddenSectionStaysHidden() throws Exception {
        CustomField outcome = field(1, "pick_list", null, "Fixed");
        CustomField reason = field(2, "pick_list", "20", "Warranty");
        CustomField claim = field(3, "text", "21", null);
        condition(outcome, "Unrepairable", "20");
        condition(reason, "Warranty", "21");
        save();

        ConditionalLogicValidator.buildCache(job);
        assertFalse(ConditionalLogicValidator.isConditionallyVisible(reason));
        assertFalse(ConditionalLogicValidator.isConditionallyVisible(claim));

        outcome.value = "Unrepairable";
        Daos.get(CustomField.class).update(outcome);
        ConditionalLogicValidator.buildCache(job);
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(reason));
        assertTrue(ConditionalLogicValidator.isConditionallyVisible(claim));
    }

    /** A mandatory field counts only while it is shown: a hidden one doesn't hold up the job. */
    @Test
    public void mandatoryFieldCountsOnlyWhileShown() throws Exception {
        CustomField present = field(1, "checkbox", null, "0");
        CustomField signer = field(2, "text", "5", null);
        signer.required = true;
        condition(present, "1", "5");
        save();

        assertTrue(job.requiredCustomFieldsHaveBeenCompleted());
        assertTrue(signer.isValid());

        present.value = "1";
        Daos.get(CustomField.class).update(present);
        assertFalse(job.requiredCustomFieldsHaveBeenCompleted());
        assertFalse(signer.isValid());

        signer.value = "Maria Lopez";
        assertTrue(job.requiredCustomFieldsHaveBeenCompleted());
    }

    private CustomField field(long id, String type, String sectionId, String value) {
        CustomField cf = new CustomField();
        cf.id = id;
        cf.type = type;
        cf.label = type + " " + id;
        cf.section_id = sectionId;
        cf.value = value;
        cf.custom_field_id = "cf_" + id;
        cf.order = (int) id;
        job.custom_fields.add(cf);
        return cf;
    }

    private void condition(CustomField field, String value, String sectionId) {
        condition(field.id, value, sectionId);
    }

    private void condition(long fieldId, String value, String sectionId) {
        CustomFieldCondition c = new CustomFieldCondition();
        c.id = (long) job.conditions.size() + 1;
        c.custom_field_id = String.valueOf(fieldId);
        c.value = value;
        c.section_id = sectionId;
        job.conditions.add(c);
    }

    private void save() throws Exception {
        for (CustomField cf : job.custom_fields) Daos.get(CustomField.class).create(cf);
    }
}
