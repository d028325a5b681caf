package com.gartedex.aclient.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.widget.BaseAdapter;

import com.gartedex.aclient.DocumentLabels;
import com.gartedex.aclient.R;

/**
 * Product group row of the product-group data document. editable is set when the group already has
 * data in the document; such a row is checked and highlighted, and only it can be cleared.
 */
public class GroupItem implements ListItem {

    public String id;
    public String name;
    public boolean editable = false;
    private CompetitorViewHolder holder;
    private Context context;

    public GroupItem(Context context) {

        this.context = context;
    }

    /**
     * Reads id_group, name and flag (1 when the group has data).
     */
    public void loadFromCursor(Cursor cursor) {

        id = cursor.getString(cursor.getColumnIndex("id_group"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        editable = cursor.getInt(cursor.getColumnIndex("flag")) == 1;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {

        return new CompetitorViewHolder(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {

        this.holder = (CompetitorViewHolder) holder;
        this.holder.labelView.setCompoundDrawablesWithIntrinsicBounds(
                editable ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_unchecked, 0, 0, 0);
        this.holder.labelView.setText(name);
        this.holder.rowView.setBackgroundColor(editable ? DocumentLabels.highlightColor : Color.TRANSPARENT);
    }

    @Override
    public void release() {

        if (holder != null)
            holder.adapter.notifyDataSetChanged();
    }

    @Override
    public long getId() {

        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public int getLayoutId() {

        return R.layout.competitors_item;
    }

    @Override
    public boolean isSelectable() {

        return true;
    }

    @Override
    public int getViewType() {

        return 76;
    }
}
