/*
 * Row copier hook that rewrites the "date" column into "yyyy-MM-dd HH:mm" form and declines every
 * other column.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

class DateColumnHandler implements CursorRowHandler {

    @Override
    public boolean handleColumn(String columnName, Cursor cursor, int columnIndex, ContentValues row) {
        if ("date".equals(columnName)) {

            String text = cursor.getString(columnIndex);
            // Text that already contains a dash is taken as converted and copied unchanged, as are
            // null and empty text.
            row.put(columnName, !TextUtils.isEmpty(text) && (!text.contains("-")) ? AppUtils.convertDate(text, null, "yyyy-MM-dd HH:mm") : text);
            return true;
        } else {
            return false;
        }
    }
}
