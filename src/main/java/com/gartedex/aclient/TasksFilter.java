package com.gartedex.aclient;

import android.text.TextUtils;

import java.util.Calendar;

/**
 * State of the tasks tab: the day shown, the statuses shown, and the grouping (by customer or by
 * responsible employee). getSelection is the SQL condition on tasks and tasks_data.
 */
class TasksFilter {
    boolean groupMode = false;
    boolean groupUserMode = false;
    /** Comma-separated status numbers; empty means every status. */
    String statuses = "";
    Calendar day = Calendar.getInstance();

    String getSelection() {
        Calendar from = VisitPlanFilterState.dayStart(day);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.HOUR_OF_DAY, 23);
        to.set(Calendar.MINUTE, 59);
        to.set(Calendar.SECOND, 59);
        String selection = String.format("(tasks.date BETWEEN '%s' AND '%s')",
                AppUtils.formatDateTime(from), AppUtils.formatDateTime(to));
        if (!TextUtils.isEmpty(statuses))
            selection += " AND IFNULL(tasks_data.status,0) IN(" + statuses + ")";
        return selection;
    }
}
