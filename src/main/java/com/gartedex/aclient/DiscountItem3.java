/*
 * Holds one discount row for a list: readFromCursor reads the info text and the expiry date from a
 * cursor row, and bindHolder shows them in a DiscountItemHolder.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class DiscountItem3 implements ListItem {

    String info;
    String date;

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.discount_item;
    }

    @Override
    public int getViewType() {
        return 4;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new DiscountItemHolder(adapter);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public void fillValues(ContentValues values) {
    }

    public void readFromCursor(Cursor cursor) {
        cursor.getString(cursor.getColumnIndex("id_discount"));
        info = cursor.getString(cursor.getColumnIndex("discount_info"));
        date = cursor.getString(cursor.getColumnIndex("discount_date"));
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        DiscountItemHolder view_holder = (DiscountItemHolder) holder;
        view_holder.infoText.setText(info);
        // The stored date string goes through AppUtils.parseDate and then formatDate, so the text
        // is shown in the app's date format after a validity label.
        view_holder.timeText.setText(String.format("Действительна до: %s",
                AppUtils.formatDate(AppUtils.parseDate(date))));
    }

    @Override
    public void release() {

    }

}
