/*
 * List item showing one order line: a name plus up to three HTML-formatted lines for quantity,
 * price and their product. loadFromCursor fills the fields from a query row. bindHolder writes
 * them into the HistoryProductHolder that createHolder makes.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class OrderLineItem implements ListItem {

    final CustomersCardActivity activity;

    String name;

    /**
     * Accumulates HTML fragments; nothing here clears it, so each loadFromCursor call appends to
     * what is already there.
     */
    List lines;

    OrderLineItem(CustomersCardActivity activity, CustomersItemClickListener holder) {
        this.activity = activity;
        lines = new ArrayList();
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter parentAdapter) {
        return new HistoryProductHolder(activity, parentAdapter);
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {
        HistoryProductHolder holder = (HistoryProductHolder)baseHolder;
        holder.firstView.setText(name);
        if(lines.size()>0) {
            holder.secondView.setVisibility(View.VISIBLE);
            // Lines are joined with <br> and parsed as HTML so the <b> tags render as bold; when
            // there are no lines, the second view is hidden instead of left blank.
            holder.secondView.setText(Html.fromHtml(TextUtils.join("<br>", lines.toArray())));
        } else {
            holder.secondView.setVisibility(View.GONE);
        }
    }

    public void loadFromCursor(Cursor cursor) {
        name = cursor.getString(cursor.getColumnIndex("name"));
        // -1 marks a column absent from the cursor; a stored value of -1 or lower is treated the
        // same way and its line is skipped.
        double qty = -1, price = -1;

        if(cursor.getColumnIndex("count")>-1) {
            qty = cursor.getDouble(cursor.getColumnIndex("count"));
        }

        if(cursor.getColumnIndex("price")>-1) {
            price = cursor.getDouble(cursor.getColumnIndex("price"));
        }

        if(qty>-1) {
            lines.add(StringHelper.builder("Кол-во: <b>")
                    .append(String.format(Locale.US, "%2.2f", qty)).append("</b>").toString());
        }

        if(price>-1) {
            lines.add(StringHelper.builder("Цена: <b>")
                    .append(String.format(Locale.US, "%2.2f", price)).append("</b>").toString());
        }

        // The total appears only when both values are known. Example: count 3 and price 12.5 give
        // Кол-во 3.00, Цена 12.50 and Сумма 37.50.
        if(price>-1 && qty>-1) {
            lines.add(StringHelper.builder("Сумма: <b>").append(
                    String.format(Locale.US, "%2.2f", qty*price)).append("</b>").toString());
        }
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public void release() {

    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
