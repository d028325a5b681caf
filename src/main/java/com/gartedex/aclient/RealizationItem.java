/*
 * List row for one realization document. fromCursor fills it from a cursor row and bindHolder
 * draws it into a RealizationItemHolder, so fromCursor must come first. The sum is formatted with
 * the pattern given to the constructor, and the stored date is reformatted for display.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class RealizationItem implements ListItem {
    String address;
    String comment;
    String customerName;
    String date;
    /**
     * Default pattern, replaced by the constructor's argument; "%2.2f" prints 1234.5 as 1234.50.
     */
    String format = "%2.2f";
    String rowId;
    double reqSum;

    /**
     * curString becomes the sum format. It must hold one floating-point conversion such as %.2f,
     * or String.format throws when the item is bound.
     */
    public RealizationItem(Context context, String curString) {
        format = curString;
    }

    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new RealizationItemHolder(adapter);
    }

    public void release() {

    }

    public void fillValues(ContentValues contentValues) {
    }

    public void fromCursor(Cursor cursor) {
        rowId = cursor.getString(cursor.getColumnIndex("_id"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        cursor.getString(cursor.getColumnIndex("id_customer"));
        cursor.getString(cursor.getColumnIndex("id_address"));
        customerName = cursor.getString(cursor.getColumnIndex("name"));
        address = cursor.getString(cursor.getColumnIndex("address"));
        reqSum = cursor.getDouble(cursor.getColumnIndex("req_sum"));
        comment = cursor.getString(cursor.getColumnIndex("comment"));
    }

    public void bindHolder(ListItemHolder listItemHolder) {
        RealizationItemHolder holder = (RealizationItemHolder) listItemHolder;
        // Drops the time and rewrites the date part in day.month.year order.
        holder.dateView.setText(AppUtils.reformatDate(date, "yyyy-MM-dd HH:mm", "dd.MM.yyyy"));
        holder.numberView.setText(rowId);
        holder.clientView.setText(customerName);
        holder.addressView.setText(address);
        holder.commentView.setText(comment);
        // Locale.US keeps a dot as the decimal separator whatever the device locale, so 1234.5
        // with %.2f gives 1234.50 rather than 1234,50.
        holder.sumView.setText(String.format(Locale.US, format, reqSum));
    }

    /**
     * All realization items report id 0; rowId is what the row shows as its number.
     */
    public long getId() {
        return 0;
    }

    public int getLayoutId() {
        return R.layout.realizations_item;
    }

    public boolean isSelectable() {
        return true;
    }

    public int getViewType() {
        return 62;
    }

    /**
     * Debug text that joins rowId, customer name, address and sum.
     */
    public String toString() {
        return rowId + " name " + customerName + " address " + address + " req_sum " + reqSum;
    }
}
