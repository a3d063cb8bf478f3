package com.drabelia.android.ui.jobcreator;

import com.drabelia.android.model.NewStep;

import java.util.List;

/**
 * Steps of a job are completed in order. When editing an offline job, only two step checkboxes
 * can be toggled: the next step to complete (every earlier step done) and the last completed step
 * (no later step done), so the completed steps always form an unbroken run from the start.
 */
public class NewStepState {

    public static boolean shouldBeEnabled(NewStep step, List<NewStep> steps) {
        int order = orderOf(step, steps);
        boolean completed = step.completed_at != null;

        for (NewStep other : steps) {
            if (other == step) {
                continue;
            }
            int otherOrder = orderOf(other, steps);
            if (!completed && otherOrder < order && other.completed_at == null) {
                // An earlier step is still open, so this one can't be completed yet.
                return false;
            }
            if (completed && otherOrder > order && other.completed_at != null) {
                // A later step is done, so this one can't be uncompleted.
                return false;
            }
        }
        return true;
    }

    /**
     * The step's sequence_order, or its place in the list when it has none.
     */
    private static int orderOf(NewStep step, List<NewStep> steps) {
        return step.sequence_order != null ? step.sequence_order : steps.indexOf(step);
    }
}
