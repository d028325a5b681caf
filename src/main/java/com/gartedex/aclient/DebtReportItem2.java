/*
 * A list row for a debt report. bindCursor copies name, record time, sum and date from a cursor
 * row, and bindHolder pushes these values into a DebtReportHolder2, colouring the row by the sign
 * of balance.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

public class DebtReportItem2 implements ListItem {
    public double balance;
    String date;
    public double credit;
    public double debit;
    /**
     * A printf pattern given to the constructor and used for both debit and balance. With
     * Locale.US the decimal separator is a dot, so "%.2f" shows 1234.5 as "1234.50".
     */
    String format;
    public double percent;
    public String recordTime;
    String title;

    public DebtReportItem2(String str) {
        format = str;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter baseAdapter) {
        return new DebtReportHolder2(baseAdapter);
    }

    @Override
    public void release() {
    }

    @Override
    public void fillValues(ContentValues contentValues) {
    }

    @Override
    public void bindHolder(ListItemHolder listItemHolder) {
        DebtReportHolder2 debtReportHolder = (DebtReportHolder2) listItemHolder;
        double d = balance;
        // A positive balance gets one fixed colour, a negative one gets 0 (no colour), and exactly
        // zero gets a second fixed colour.
        if (d > 0.0d) {
            debtReportHolder.rootView.setBackgroundColor(-2130770688);
        } else if (d != 0.0d) {
            debtReportHolder.rootView.setBackgroundColor(0);
        } else {
            debtReportHolder.rootView.setBackgroundColor(-2130707456);
        }
        debtReportHolder.reportDocView.setText(title);
        debtReportHolder.debtView.setText(String.format(Locale.US, format, new Object[]{Double.valueOf(debit)}));
        debtReportHolder.overdueView.setText(String.format(Locale.US, format, new Object[]{Double.valueOf(balance)}));
        // The percent column stays empty when debit is negative. Otherwise %2.0f rounds away the
        // decimals and pads to two characters, so 7.6 prints as " 8".
        debtReportHolder.daysOverdueView.setText(debit >= 0.0d ? String.format(Locale.US, "%2.0f", new Object[]{Double.valueOf(percent)}) : "");
        debtReportHolder.dateView.setText(date);
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.debtreport_cell;
    }

    /**
     * Columns are looked up by name, so the cursor must contain name, record_datetime, dsum and
     * date; balance and percent are not read here.
     */
    public void bindCursor(Cursor cursor) {
        title = cursor.getString(cursor.getColumnIndex("name"));
        recordTime = cursor.getString(cursor.getColumnIndex("record_datetime"));
        debit = cursor.getDouble(cursor.getColumnIndex("dsum"));
        date = cursor.getString(cursor.getColumnIndex("date"));
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 37;
    }
}
