package com.drabelia.android.util;

import com.drabelia.android.model.Worker;
import com.drabelia.android.model.WorkerTagging;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Matches workers against the tags (skills) a job requires. A worker qualifies when, for every
 * required tag id, one of the worker's taggings has that tag and is valid at the job's time.
 */
public class TagUtil {

    /**
     * The workers who hold all the tags at the given time, in their original order. The "no
     * worker" placeholder (id -1) always stays, so pickers keep their "nobody" entry. With no
     * required tags every worker qualifies. A null list gives null.
     *
     * @param at the job's planned time; null means now
     */
    public static List<Worker> findMatchingWorkers(List<Worker> workers, List<Long> tagIds, Date at) {
        if (workers == null) {
            return null;
        }
        List<Worker> matching = new ArrayList<>(workers.size());
        for (Worker worker : workers) {
            if (worker == null) {
                continue;
            }
            boolean placeholder = worker.id != null && worker.id == Worker.NO_WORKER_ID;
            if (placeholder || workerHasTagsAtTime(worker, tagIds, at)) {
                matching.add(worker);
            }
        }
        return matching;
    }

    /**
     * True when every tag id is covered by one of the worker's taggings valid at the given time
     * (null means now). A null or empty tag list is always satisfied.
     */
    public static boolean workerHasTagsAtTime(Worker worker, List<Long> tagIds, Date at) {
        if (tagIds == null || tagIds.isEmpty()) {
            return true;
        }
        if (worker == null || worker.tags == null) {
            return false;
        }
        for (Long tagId : tagIds) {
            if (tagId == null) {
                continue;
            }
            boolean held = false;
            for (WorkerTagging tagging : worker.tags) {
                if (tagId.equals(tagging.tag_id) && tagging.isValidAt(at)) {
                    held = true;
                    break;
                }
            }
            if (!held) {
                return false;
            }
        }
        return true;
    }
}
