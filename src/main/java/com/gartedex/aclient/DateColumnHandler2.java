/*
 * Normalizes the "date" column while cursor rows are copied into ContentValues; every other column
 * is left alone.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

class DateColumnHandler2 implements CursorRowHandler {
    @Override
    public boolean handleColumn(String column, Cursor cur, int value, ContentValues item) {
        if ("date".equals(column)) {
            String date = cur.getString(value);
            // Text that is empty or already holds a dash is copied as is; any other text is
            // converted to the yyyy-MM-dd HH:mm pattern, with null passed as the source format.
            item.put(column, TextUtils.isEmpty(date) || date.contains("-") ? date : AppUtils.convertDate(date, null, "yyyy-MM-dd HH:mm"));
            return true;
        }
        // Returning false means nothing was put for this column.
        return false;
    }
}
