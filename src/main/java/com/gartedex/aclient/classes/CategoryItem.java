/*
 * A category list row loaded from a database cursor, shown by name only through a
 * CategoryViewHolder. The adapter gets a holder from createHolder and passes it to bindHolder,
 * which keeps it and fills its name view; getId, fillValues and release do nothing.
 */
package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.R;

public class CategoryItem implements ListItem {

    private CategoryViewHolder holder;
    public String idCategory;
    public String name;
    public double value;
    public double fact;

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {

        return new CategoryViewHolder(adapter);
    }

    @Override
    public void release() {

    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    public void loadFromCursor(Cursor cursor) {

        // id_category and name are read without an index check, so the query must include both
        // columns.
        idCategory = cursor.getString(cursor.getColumnIndex("id_category"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        int index = cursor.getColumnIndex("value");
        // value and fact are optional: getColumnIndex returns -1 when the cursor lacks them, and
        // they then default to 0.
        value = index > -1 ? cursor.getDouble(index) : 0;
        index = cursor.getColumnIndex("fact");
        fact = index > -1 ? cursor.getDouble(index) : 0;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {

        this.holder = (CategoryViewHolder) holder;
        this.holder.nameView.setText(this.name);
    }

    @Override
    public int getLayoutId() {

        return R.layout.categories_plan;
    }

    @Override
    public boolean isSelectable() {

        return true;
    }

    @Override
    public int getViewType() {

        // View type constant that sets this row kind apart from others such as CustomerItem, which
        // uses 68.
        return 70;
    }
}
