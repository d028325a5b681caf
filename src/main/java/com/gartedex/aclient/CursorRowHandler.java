package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;

public interface CursorRowHandler {
    /**
     * Receives one row of a tagged cursor, its index and a ContentValues.
     */
    boolean handleRow(String cursorTag, Cursor cursor, int index, ContentValues values);
}
