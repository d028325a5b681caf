package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

/**
 * One search hit: the row id (_id) and its name; a serial-number hit also carries the serial.
 */
public class SearchResultItem implements ListItem {

    String rowId;
    String title;
    String subtitle;
    boolean hasSerial;

    public void loadFromCursor(Cursor cursor) {
        rowId = cursor.getString(cursor.getColumnIndex("_id"));
        title = cursor.getString(cursor.getColumnIndex("name"));
        int serial = cursor.getColumnIndex("id_serial");
        hasSerial = serial >= 0;
        if (hasSerial)
            subtitle = cursor.getString(serial);
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new SearchResultHolder(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        SearchResultHolder h = (SearchResultHolder) holder;
        h.nameView.setText(title);
        h.infoView.setVisibility(hasSerial ? View.VISIBLE : View.GONE);
        h.infoView.setText("С/н: " + subtitle);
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

    @Override
    public int getLayoutId() {
        return R.layout.search_result_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 90;
    }
}
