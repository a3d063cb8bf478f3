package com.drabelia.android.util;

import com.drabelia.android.db.Daos;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.Job;
import com.drabelia.android.model.NewCustomField;
import com.drabelia.android.model.NewJob;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The NewJob twin of ConditionalLogicValidator, for the job editor. A new job has no conditions
 * of its own: they come from its template job (template_id). A condition names its controlling
 * field by the template field's id, which a NewCustomField keeps in created_from_field, and the
 * values tested are the ones entered in the new job. All state is static, so every buildCache
 * call replaces the cache for all callers; clearCache frees it when the editor closes.
 */
public class NewJobConditionalLogicValidator {
    private static final String TAG = "NewJobConditionalLogicValidator";

    private static NewJob activeJob;
    private static NewCustomField activeCustomField;
    private static ArrayList<String> activeValues;

    private static LinkedHashMap<String, ArrayList<CustomFieldCondition>> conditions;
    private static LinkedHashMap<String, Boolean> conditionStatusTree;

    /**
     * Use this when a custom field of the new job is about to be updated: the given values are
     * used for that field in place of its stored ones.
     */
    public static void buildCache(NewJob job, NewCustomField activeField, ArrayList<String> values) {
        // These stay set after this call until the one-argument buildCache or clearCache clears them.
        activeCustomField = activeField;
        activeValues = values;
        activeJob = job;
        refreshConditions(job);
        buildConditionVisibleStatusTree();
    }

    /**
     * Resolves the current visibility of every conditional section of the new job.
     */
    public static void buildCache(NewJob job) {
        activeCustomField = null;
        activeValues = null;
        activeJob = job;
        refreshConditions(job);
        buildConditionVisibleStatusTree();
    }

    public static void clearCache() {
        activeJob = null;
        activeCustomField = null;
        activeValues = null;
        conditions = null;
        conditionStatusTree = null;
    }

    /**
     * The template job the new job was made from, with its conditions; null when the job has no
     * template or it is no longer stored.
     */
    public static Job getTemplate(NewJob job) {
        if (job == null || job.template_id == null) {
            return null;
        }
        try {
            return Daos.get(Job.class).queryForId(job.template_id);
        } catch (SQLException e) {
            VWLog.e(TAG, "Unable to load template " + job.template_id, e);
            return null;
        }
    }

    /**
     * Throws until buildCache has run. Sections with no conditions are visible. A section with
     * conditions is visible only if one of them matched.
     */
    public static boolean isConditionallyVisible(NewCustomField customField) {
        if (conditionStatusTree == null) {
            throw new RuntimeException("To use the condtional logic field validator first call buildCache and " +
                    "supply a new job record.");
        }
        Boolean visible = conditionStatusTree.get(customField.absoluteSectionId());
        if (visible != null) {
            return visible;
        }
        return true;
    }

    /**
     * Same evaluation as ConditionalLogicValidator: a section becomes false once it has a
     * condition whose controlling field is found, and flips to true when a value matches and the
     * controlling field is itself visible.
     */
    private static void buildConditionVisibleStatusTree() {
        conditionStatusTree = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<CustomFieldCondition>> conditionEntry : conditions.entrySet()) {
            ArrayList<CustomFieldCondition> conditionGroup = conditionEntry.getValue();

            if (conditionGroup == null) continue;

            for (CustomFieldCondition condition : conditionGroup) {
                boolean isActiveField = activeCustomField != null
                        && controls(condition, activeCustomField);

                NewCustomField customField = isActiveField ? activeCustomField : findField(condition.custom_field_id);

                if (customField == null)
                    continue;

                if (conditionStatusTree.get(condition.section_id) == null)
                    conditionStatusTree.put(condition.section_id, false);

                ArrayList<String> localValues;

                if (activeValues != null && isActiveField) {
                    // The values being entered for the active field
                    localValues = activeValues;
                } else {
                    localValues = new ArrayList<>();

                    if (customField.has_multiple_values) {
                        if (customField.multiple_values != null) {
                            localValues.addAll(customField.multiple_values);
                        }
                    } else {
                        // A single-valued field adds its value even when null; equals(null) never
                        // matches.
                        localValues.add(customField.value);
                    }
                }

                // Determine the state of the condition by evaluating
                // all values against the condition
                for (String localValue : localValues) {
                    if (condition.value.equals(localValue) &&
                            isConditionallyVisible(customField)) {
                        conditionStatusTree.put(condition.section_id, true);
                    }
                }
            }
        }
    }

    private static boolean controls(CustomFieldCondition condition, NewCustomField field) {
        return field.created_from_field != null
                && condition.custom_field_id != null
                && condition.custom_field_id.equals(field.created_from_field.toString());
    }

    /**
     * The new job's field made from the template field with this id, or null.
     */
    private static NewCustomField findField(String templateFieldId) {
        if (activeJob == null || activeJob.custom_fields_attributes == null || templateFieldId == null) {
            return null;
        }
        for (NewCustomField field : activeJob.custom_fields_attributes) {
            if (field.created_from_field != null && templateFieldId.equals(field.created_from_field.toString())) {
                return field;
            }
        }
        return null;
    }

    /**
     * The stored (template) custom field with this id; null when no row exists or the query fails.
     */
    public static CustomField getCfById(String customFieldId) {
        return ConditionalLogicValidator.getCfById(customFieldId);
    }

    /**
     * Groups the template's conditions by controlling field id, keeping the template's order. A
     * new job without a stored template has no conditions, so everything is visible.
     */
    private static void refreshConditions(NewJob job) {
        conditions = new LinkedHashMap<>();

        Job template = getTemplate(job);
        if (template == null || template.conditions == null) {
            return;
        }

        for (CustomFieldCondition c : template.conditions) {

            ArrayList<CustomFieldCondition> subSet
                    = conditions.get(c.custom_field_id);

            if (subSet == null)
                subSet = new ArrayList<>();

            subSet.add(c);

            conditions.put(c.custom_field_id, subSet);
        }
    }
}
