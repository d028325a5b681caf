/*
 * Holds one product category row read from a cursor and shows it in one of two looks chosen by
 * mode. With mode 1 the item uses the gallery holder and layout; with any other mode it uses the
 * list holder and layout. readFromCursor fills the fields from a query row. bindHolder then writes
 * the name, and in mode 0 only also the product count, into the holder's views. getViewType
 * returns a separate number per mode, so the adapter only reuses a row view for an item of the
 * same look.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class CategoryItem implements ListItem {

    String categoryId;
    String parentId;
    /**
     * Picks the look: 1 selects the gallery holder, layout and view type. In bindHolder, 0 is the
     * only value that also shows the product count.
     */
    int mode;
    String name;
    int productCount;
    int categoryCount;
    String code;
    boolean isMatrix = false;
    boolean mainMatrix = false;
    String matrixId;

    boolean expanded = false;
    boolean checked = false;

    public CategoryItem(int mode) {
        super();
        this.mode = mode;
        parentId = "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return mode == 1 ? new CategoryGalleryItem(adapter) : new CategoryItemHolder(adapter);
    }

    @Override
    public void release() {

    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public long getId() {
        return 0;
    }

    /**
     * Reads the id, parent id, name and product count columns, which must all be in the cursor.
     * category_count is optional: getColumnIndex returns -1 when the column is missing, and the
     * count then stays 0.
     */
    public void readFromCursor(Cursor cursor) {
        categoryId = cursor.getString(cursor.getColumnIndex("id_category"));
        parentId = cursor.getString(cursor.getColumnIndex("id_parent"));
        name =  cursor.getString(cursor.getColumnIndex("name"));
        productCount = cursor.getInt(cursor.getColumnIndex("product_count"));
        categoryCount = cursor.getColumnIndex("category_count") > -1 ?
                cursor.getInt(cursor.getColumnIndex("category_count")) : 0;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        CategoryItemHolder categoryHolder = (CategoryItemHolder) holder;
        categoryHolder.nameView.setText(name);
        if (mode == 0) {
            categoryHolder.countView.setText(String.valueOf(productCount));
        }
    }

    @Override
    public int getLayoutId() {
        return mode == 1 ? R.layout.category_gallery_item : R.layout.category_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return mode == 1 ? 54 : 2;
    }


}
