/*
 * List row for a series: readFromCursor takes the name, count, storage name and a flag from a
 * cursor row, and bindHolder fills a SeriesViewHolder from them. The storage views are hidden when
 * there is no storage name, and the storage name is colored when the flag was set.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class SeriesItem implements ListItem {

    String name;
    String count;
    String storageName;
    boolean highlighted = false;

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.series_item;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SeriesViewHolder(adapter);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 18;
    }

    @Override
    public void fillValues(ContentValues values) {
    }

    public void readFromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("name"));
        count = cursor.getString(cursor.getColumnIndex("count"));
        storageName = cursor.getString(cursor.getColumnIndex("storage_name"));
        int flag = cursor.getInt(cursor.getColumnIndex("flag"));
        // Only a flag of exactly 1 highlights; any other value, such as 0 or 2, leaves the row
        // plain.
        highlighted = flag == 1;
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        SeriesViewHolder holder_i = (SeriesViewHolder) holder;
        holder_i.nameView.setText(name);
        holder_i.countView.setText(count);
        // Only null hides the storage views; an empty name still shows them. Both branches set
        // visibility, so a recycled holder is reset.
        if (storageName == null) {
            holder_i.storageView.setVisibility(View.GONE);
            holder_i.storageNameView.setVisibility(View.GONE);
        } else {
            holder_i.storageView.setVisibility(View.VISIBLE);
            holder_i.storageNameView.setVisibility(View.VISIBLE);
            // The plain String branch also replaces any colored span left on a recycled view.
            holder_i.storageNameView.setText(highlighted
                    ? Html.fromHtml(new StringBuilder("<font color='#FFCC00'>").append(storageName).append("</font>").toString())
                    : storageName);
        }
    }

    @Override
    public void release() {
    }

}
