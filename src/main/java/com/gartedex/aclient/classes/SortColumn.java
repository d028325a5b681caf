/*
 * Holds a sort column name and direction and turns it into an ORDER BY fragment through toString.
 * setColumn and isSortable both test the name against the fixed sortableColumns list. saveSortFlag
 * packs the table id and the direction into one sort_flag integer in the columns table, under a
 * lock on DatabaseHelper.class.
 */
package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.BaseDatabase;
import com.gartedex.aclient.DatabaseHelper;

import java.util.Arrays;
import java.util.List;

public class SortColumn {

    public String columnName;
    public boolean ascending;
    private static final List sortableColumns = Arrays.asList("urlico_name", "rest_on_date", "in_date",
            "ship", "sells_a_day", "sells_a_week", "sells_a_month", "markup", "sumProfit", "total_price_c",
            "total_price_d", "totalProfit", "discount1c", "action", "price_type", "similar", "income",
            "marginality", "total_sum");


    // returns true when saved column, returns false when used incompatible col name
    public boolean setColumn(String name) {

        // toggle sort order
        boolean modified = !columnName.equals(name) || !ascending;

        // modified is false only when the same column is picked again while already ascending. So
        // re-picking an ascending column yields descending, and any other pick yields ascending;
        // name and direction change only for names outside sortableColumns, and otherwise false is
        // returned.
        boolean changed = !sortableColumns.contains(name);
        if (changed) {
            this.ascending = modified;
            this.columnName = name;
        }
        return changed;
    }

    public SortColumn(String name) {

        this.columnName = name;
        this.ascending = true;
    }

    public SortColumn(String name, boolean ascending) {

        this.columnName = name;
        this.ascending = ascending;
    }

    /**
     * Save sort_flag to the columns table; a non-positive table id first clears
     * the sort flag of all columns.
     *
     * @param context
     * @param tableId
     */
    public void saveSortFlag(Context context, int tableId) {

        BaseDatabase db = new DatabaseHelper(context);

        // Locking on DatabaseHelper.class serializes this write with any other code that
        // synchronizes on that same class.
        synchronized (DatabaseHelper.class) {

            try {

                db.openDefault();
                db.beginTransaction();

                ContentValues values = new ContentValues();

                if (tableId <= 0) {

                    values.put("sort_flag", 0);
                    db.database.update("columns", values, null, null);
                    values.clear();
                }

                if (tableId >= 0) {

                    // Packs the table id and direction: tableId * 1000, plus 1 for ascending or 2
                    // for descending, so table 3 descending stores 3002. A tableId of 0 clears
                    // every flag and then writes 1 or 2 for this column; a negative id only
                    // clears.
                    values.put("sort_flag", tableId * 1000 + (ascending ? 1 : 2));
                    db.database.update("columns", values, "col_field=?", new String[]{ columnName });
                }

                db.commitTransaction();

            } catch (Exception e) {

                // The error is logged and not rethrown, so the caller gets no sign that the save
                // failed.
                Crashlytics.logException(e);
                e.printStackTrace();

            } finally {

                db.endTransaction();
                db.close();
            }
        }
    }

    public boolean isSortable() {

        // Returns true for names outside sortableColumns, the same test setColumn uses.
        return !sortableColumns.contains(columnName);
    }

    @Override
    public String toString() {

        // The name column sorts by name_lower instead, and descending appends " DESC"; e.g.
        // ("name", false) becomes "name_lower DESC".
        return ("name".equals(columnName) ? "name_lower" : columnName) + (ascending ? "" : " DESC");
    }
}
