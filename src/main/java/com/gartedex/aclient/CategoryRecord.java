/*
 * Holds a category's id and its parent's id, read from the cursor's current row; code starts as
 * null.
 */
package com.gartedex.aclient;

import android.database.Cursor;

public class CategoryRecord {
    String categoryId;
    String parentId;
    String code = null;

    public void load(Cursor cursor) {
        categoryId = cursor.getString(cursor.getColumnIndex("id_category"));
        parentId = cursor.getString(cursor.getColumnIndex("id_parent"));
    }
}
