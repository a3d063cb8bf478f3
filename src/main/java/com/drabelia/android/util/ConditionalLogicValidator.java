package com.drabelia.android.util;

import com.j256.ormlite.stmt.QueryBuilder;
import com.drabelia.android.db.Daos;
import com.drabelia.android.db.dao.CustomFieldDao;
import com.drabelia.android.model.CustomField;
import com.drabelia.android.model.CustomFieldCondition;
import com.drabelia.android.model.Job;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * All state is static, so every buildCache call replaces the cache for all callers.
 */
public class ConditionalLogicValidator {
    private static final String TAG = "ConditionalLogicValidator";

    private static CustomField activeCustomField;
    private static ArrayList<String> activeValues;

    private static LinkedHashMap<String, ArrayList<CustomFieldCondition>> conditions;
    private static LinkedHashMap<String, Boolean> conditionStatusTree;

    /**
     * Pass a <b>job</b> which will be parsed for cached conditions
     * <p>
     * Use this method to scan a job when a custom field is about to be updated
     * This method will check if the field controls the visibility of any other sections
     * and check the conditions against the active value
     *
     * @param job The CPI
     */
    public static void buildCache(Job job, CustomField activeFieldId, ArrayList<String> values) {
        // These stay set after this call until the one-argument buildCache clears them.
        activeCustomField = activeFieldId;
        activeValues = values;
        refreshConditions(job);
        buildConditionVisibleStatusTree();
    }

    /**
     * Pass a <b>job</b> which will be parsed for cached conditions
     * <p>
     * Use this method to scan a job build up a cache of all fields<br>
     * This method will only resolve the current status of all fields
     *
     * @param job The CPI
     */
    public static void buildCache(Job job) {
        activeCustomField = null;
        activeValues = null;
        refreshConditions(job);
        buildConditionVisibleStatusTree();
    }

    /**
     * Throws until buildCache has run. Sections with no conditions are visible. A section with
     * conditions is visible only if one of them matched.
     */
    public static boolean isConditionallyVisible(CustomField customField) {
        if (conditionStatusTree == null) {
            throw new RuntimeException("To use the condtional logic field validator first call buildCache and " +
                    "supply a job record.");
        }
        if (conditionStatusTree.get(customField.absoluteSectionId()) != null) {
            return conditionStatusTree.get(customField.absoluteSectionId());
        }
        return true;
    }

    /**
     * A section becomes false once it has a condition whose controlling field is found. It flips
     * to true when a value matches and the controlling field is itself visible. That check reads
     * this partly built tree, so conditions for sections not yet evaluated count as visible, and
     * the result follows job.conditions order.
     */
    private static void buildConditionVisibleStatusTree() {
        conditionStatusTree = new LinkedHashMap<>();
        for (Map.Entry<String, ArrayList<CustomFieldCondition>> conditionEntry : conditions.entrySet()) {
            ArrayList<CustomFieldCondition> conditionGroup = conditionEntry.getValue();

            if (conditionGroup == null) continue;

            for (CustomFieldCondition condition : conditionGroup) {
                CustomField customField;

                if (activeCustomField != null &&
                        condition.custom_field_id.equals(activeCustomField.id.toString()))
                    customField = activeCustomField;
                else
                    customField = getCfById(condition.custom_field_id);

                if (customField == null)
                    continue;

                if (conditionStatusTree.get(condition.section_id) == null)
                    conditionStatusTree.put(condition.section_id, false);

                ArrayList<String> localValues;

                if (activeValues != null &&
                        condition.custom_field_id.equals(activeCustomField.id.toString()))
                    //The active values are available for this condiiton
                    localValues = activeValues;
                else {
                    localValues = new ArrayList<>();

                    if (customField.has_multiple_values) {
                        localValues.addAll(customField.multiple_values);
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

    /**
     * Returns null when no row exists or the query fails; the caller then skips the condition.
     */
    static CustomField getCfById(String customFieldId) {
        try {
            CustomFieldDao dao = (CustomFieldDao) Daos.get(CustomField.class);
            QueryBuilder<CustomField, Long> builder = dao.queryBuilder();
            builder.where().eq("id", customFieldId);
            builder.limit(1L);
            List<CustomField> list = dao.query(builder.prepare());

            if (list.size() > 0)
                return list.get(0);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Groups conditions by controlling field id, keeping the order in which the job lists them.
     */
    private static void refreshConditions(Job job) {
        conditions = new LinkedHashMap<>();

        for (CustomFieldCondition c : job.conditions) {

            ArrayList<CustomFieldCondition> subSet
                    = conditions.get(c.custom_field_id);

            if (subSet == null)
                subSet = new ArrayList<>();

            subSet.add(c);

            conditions.put(c.custom_field_id, subSet);
        }
    }
}
