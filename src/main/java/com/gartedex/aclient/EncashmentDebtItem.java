/*
 * Holds one debt row of the encashment list with a checkbox. readFromCursor reads the id, date,
 * sum and name from a query row. bindHolder keeps the CheckItemHolder, fills its date, sum and
 * document views, then calls release. release copies the checked flag onto the checkbox. It
 * depends on bindHolder having stored the holder first.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Date;
import java.util.Locale;

public class EncashmentDebtItem implements ListItem {

    public String id;
    String dateText;
    public double amount;
    String name;
    CheckItemHolder holder;

    public boolean checked = false;

    public EncashmentDebtItem() {
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new CheckItemHolder(adapter);
    }

    @Override
    public void release() {
        holder.checkBox.setChecked(checked);

    }

    @Override
    public void fillValues(ContentValues values) {

    }


    public void readFromCursor(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("_id"));
        String recordDate = cursor.getString(cursor.getColumnIndex("record_datetime"));
        // Dates with a dash are parsed and reformatted for display; any other text is shown as
        // stored.
        if (recordDate.contains("-"))
        {
            Date date = AppUtils.parseDate(recordDate).getTime();
            dateText = AppUtils.formatDate(date);
        }
        else
        {
            dateText = recordDate;
        }
        amount = cursor.getDouble(cursor.getColumnIndex("dsum"));
        name = cursor.getString(cursor.getColumnIndex("name"));
    }

    @Override
    public void bindHolder(ListItemHolder holder) {
        this.holder = (CheckItemHolder) holder;
        this.holder.dateView.setText(dateText);
        // Gives two decimals with a dot: 12.5 shows as "12.50".
        this.holder.sumView.setText(String.format(Locale.US, "%2.2f", amount));
        this.holder.docView.setText(name);
        release();
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.encashment_debt_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 29;
    }


}
