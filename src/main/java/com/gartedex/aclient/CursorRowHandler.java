package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;

public interface CursorRowHandler {
    /**
     * Receives one column of the cursor's current row, by name and index, and the row's
     * ContentValues. Returns true when it has put the value itself.
     */
    boolean handleColumn(String columnName, Cursor cursor, int columnIndex, ContentValues values);
}
