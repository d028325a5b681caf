/*
 * Counts this month's and today's outlets and product lines from the local database. It writes the
 * four results into the activity's akbFirst, akbSecond, draftCount and doneCount fields and
 * returns null. call opens a DatabaseHelper, derives the day and month bounds, then runs six COUNT
 * queries in fixed order. Queries one and two fill akbFirst, three and four fill draftCount, and
 * five and six give month totals onto which akbFirst and draftCount are added.
 */
package com.gartedex.aclient;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.Callable;

class TotalsLoader implements Callable {

    final RequestPageActivity activity;

    @Override
    public Object call() {
        // The helper is created before the try, so the finally block can close it even when
        // openDefault or a query throws.
        BaseDatabase helper = new DatabaseHelper(activity.getBaseContext());
        try {
            helper.openDefault();
            Log.v("RequestPageActivity", "=== loading client totals start");
            Calendar calendar = Calendar.getInstance();
            // Fields 11, 12, 13 and 5 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and DAY_OF_MONTH.
            // At 14:30 on the 15th, dayStart is 00:00:00 on the 15th, dayEnd is 23:59:59 that day,
            // and monthStart is 00:00:00 on the 1st.
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            String dayStart = AppUtils.formatDateTime(calendar);
            calendar.set(11, 23);
            calendar.set(12, 59);
            calendar.set(13, 59);
            String dayEnd = AppUtils.formatDateTime(calendar);
            calendar.set(5, 1);
            // The day end set the time to 23:59:59, so hour, minute and second must be zeroed
            // again for monthStart.
            calendar.set(11, 0);
            calendar.set(12, 0);
            calendar.set(13, 0);
            String monthStart = AppUtils.formatDateTime(calendar);
            Log.v("RequestPageActivity", "=== loading akbUniq start");
            SQLiteDatabase sQLiteDatabase = helper.database;
            StringBuilder sb = new StringBuilder();
            // Counts addresses with a realization after today's start that had none between
            // monthStart and dayStart (BETWEEN includes both ends). The bind values follow the ?
            // order: dayStart, monthStart, dayStart.
            sb.append("SELECT COUNT(*) FROM (SELECT * FROM realization WHERE realization.date > ? AND realization.id_address NOT IN (SELECT table1.id_address FROM realization table1 WHERE table1.date BETWEEN ? AND ? AND table1.id_address = realization.id_address) GROUP BY realization.id_address)");
            Cursor rawQuery = sQLiteDatabase.rawQuery(sb.toString(), new String[]{dayStart, monthStart, dayStart});
            // If no row were read, akbFirst would keep its earlier value and later sums would
            // build on it.
            if (rawQuery.moveToFirst()) {
                activity.akbFirst = rawQuery.getInt(0);
            }
            rawQuery.close();
            // Only this fixed table name is spliced into the fourth query; dates and status go
            // through placeholders.
            String str = "requests";
            // Adds addresses with today's requests outside the status "(В работе)" and no
            // realization at all since monthStart, each counted once.
            Cursor rawQuery2 = helper.database.rawQuery("SELECT COUNT(*) FROM (SELECT requests.req_datetime FROM requests WHERE requests.status!=? AND requests.req_datetime > ? AND requests.req_datetime < ? AND requests.id_address NOT IN (SELECT realization.id_address FROM realization WHERE realization.date > ?) GROUP BY requests.id_address)", new String[]{"(В работе)", dayStart, dayEnd, monthStart});
            if (rawQuery2.moveToFirst()) {
                RequestPageActivity requestPageActivity = activity;
                requestPageActivity.akbFirst = rawQuery2.getInt(0) + requestPageActivity.akbFirst;
            }
            rawQuery2.close();
            Log.v("RequestPageActivity", "=== loading akbUniq finished");
            Log.v("RequestPageActivity", "=== loading skuUniq start");
            SQLiteDatabase sQLiteDatabase2 = helper.database;
            StringBuilder sb2 = new StringBuilder();
            // Counts address and product pairs sold today at a positive price, where that product
            // had no realization at the same address between monthStart and dayStart.
            sb2.append("SELECT COUNT(*) FROM (SELECT realization_data.id_product FROM realization_data LEFT JOIN realization ON realization._id = realization_data.id_record WHERE realization.date > ? AND realization_data.id_product NOT IN (SELECT table1.id_product FROM realization_data table1 LEFT JOIN realization table2 ON table2._id = table1.id_record WHERE table2.date BETWEEN ? AND ?");
            sb2.append(" AND table2.id_address = realization.id_address) AND realization_data.price > 0 GROUP BY realization.id_address, realization_data.id_product)");
            Cursor rawQuery3 = sQLiteDatabase2.rawQuery(sb2.toString(), new String[]{dayStart, monthStart, dayStart});
            if (rawQuery3.moveToFirst()) {
                activity.draftCount = rawQuery3.getInt(0);
            }
            rawQuery3.close();
            Log.v("RequestPageActivity", "=== loading skuUniq next");
            SQLiteDatabase sQLiteDatabase3 = helper.database;
            StringBuilder sb3 = new StringBuilder();
            // Adds today's request pairs, excluding "(В работе)", at a positive price, for
            // products not realized at that address since monthStart. Example: one new product
            // sold today and two others only requested gives draftCount 1 + 2 = 3.
            sb3.append("SELECT COUNT(*) FROM (SELECT request_data.id_product FROM request_data LEFT JOIN ");
            sb3.append(str);
            sb3.append(" ON ");
            sb3.append(str);
            sb3.append(".id_request = request_data.id_request WHERE ");
            sb3.append(str);
            sb3.append(".status!=? AND ");
            sb3.append(str);
            sb3.append(".req_datetime > ? AND ");
            sb3.append(str);
            sb3.append(".req_datetime < ? AND request_data.id_product NOT IN (SELECT realization_data.id_product FROM realization_data LEFT JOIN realization ON realization._id = realization_data.id_record WHERE realization.date > ? AND realization.id_address = ");
            sb3.append(str);
            sb3.append(".id_address) AND request_data.price > 0 GROUP BY ");
            sb3.append(str);
            sb3.append(".id_address, request_data.id_product)");
            Cursor rawQuery4 = sQLiteDatabase3.rawQuery(sb3.toString(), new String[]{"(В работе)", dayStart, dayEnd, monthStart});
            if (rawQuery4.moveToFirst()) {
                RequestPageActivity requestPageActivity2 = activity;
                requestPageActivity2.draftCount = rawQuery4.getInt(0) + requestPageActivity2.draftCount;
            }
            rawQuery4.close();
            Log.v("RequestPageActivity", "=== loading skuUniq finished");
            Log.v("RequestPageActivity", "=== loading akbTotal start");
            // Counts each address with a realization since monthStart once.
            Cursor rawQuery5 = helper.database.rawQuery("SELECT COUNT(*) FROM (SELECT * FROM realization WHERE realization.date > ? GROUP BY realization.id_address)", new String[]{monthStart});
            if (rawQuery5.moveToFirst()) {
                activity.akbSecond = rawQuery5.getInt(0);
            }
            rawQuery5.close();
            RequestPageActivity requestPageActivity3 = activity;
            // This must run after the first two queries; 40 month addresses with akbFirst 3 give
            // akbSecond 43.
            requestPageActivity3.akbSecond = requestPageActivity3.akbFirst + requestPageActivity3.akbSecond;
            Log.v("RequestPageActivity", "=== loading akbTotal finished");
            Log.v("RequestPageActivity", "=== loading skuTotal start");
            // Counts distinct address and product pairs realized since monthStart.
            Cursor rawQuery6 = helper.database.rawQuery("SELECT COUNT(*) FROM (SELECT realization_data.id_product FROM realization_data LEFT JOIN realization ON realization._id = realization_data.id_record WHERE realization.date > ? GROUP BY realization.id_address, realization_data.id_product)", new String[]{monthStart});
            if (rawQuery6.moveToFirst()) {
                activity.doneCount = rawQuery6.getInt(0);
            }
            rawQuery6.close();
            RequestPageActivity requestPageActivity4 = activity;
            // This relies on queries three and four having already set draftCount.
            requestPageActivity4.doneCount = requestPageActivity4.draftCount + requestPageActivity4.doneCount;
            Log.v("RequestPageActivity", "=== loading skuTotal finished");
            Log.v("RequestPageActivity", "=== loading client totals finished");
            return null;
        } catch (Exception e) {
            // On failure the error is reported, printed and logged, and fields set so far keep
            // their values. null is returned as on success.
            com.crashlytics.android.Crashlytics.logException(e);
            e.printStackTrace();
            Log.v("RequestPageActivity", "Error load totals " + e.getMessage());
            AppUtils.writeLog("RequestPageActivity: Error load totals: " + e.getMessage());
            return null;
        } finally {
            helper.close();
        }
    }

    /**
     * The constructor only keeps the activity; nothing is computed until call runs.
     */
    TotalsLoader(RequestPageActivity requestPageActivity) {
        activity = requestPageActivity;
    }
}
