package com.gartedex.aclient;

import android.content.Context;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.List;

/**
 * Filter of the visit plan tab: hide past visits, show visited ones, or only one date. It turns
 * into an SQL condition on visitplan with its values added to args.
 */
class VisitPlanFilterState {
    boolean filterActive = false;
    boolean hidePast = false;
    boolean showVisited = true;
    boolean showOnDate = false;
    Calendar onDate = Calendar.getInstance();

    VisitPlanFilterState(VisitPlanActivity activity, Context context) {
    }

    String buildWhereClause(List<String> args) {
        if (!filterActive)
            return null;
        StringBuilder where = new StringBuilder();
        if (hidePast) {
            where.append("visitplan.visit_date>=?");
            args.add(AppUtils.formatCalendar(dayStart(Calendar.getInstance())));
        }
        if (!showVisited) {
            if (where.length() > 0)
                where.append(" AND ");
            where.append("visitplan.visited=0");
        }
        if (showOnDate) {
            if (where.length() > 0)
                where.append(" AND ");
            Calendar end = dayStart(onDate);
            end.add(Calendar.DATE, 1);
            where.append("visitplan.visit_date>=? AND visitplan.visit_date<?");
            args.add(AppUtils.formatCalendar(dayStart(onDate)));
            args.add(AppUtils.formatCalendar(end));
        }
        return TextUtils.isEmpty(where) ? null : where.toString();
    }

    static Calendar dayStart(Calendar day) {
        Calendar start = (Calendar) day.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }
}
