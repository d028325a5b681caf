package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.Locale;

/**
 * One counterparty row of a multipayment: the customer and the amount entered for it. The amount
 * read from the database is kept, so isChanged tells an edited row.
 */
public class PaymentItem implements ListItem {

    public String customerId;
    public String customerName;
    public double payment;
    double originalPayment;
    PaymentInputItem holder;

    /**
     * Reads the columns id_customer, name and payment; a NULL payment reads as 0.
     */
    public void loadFromCursor(Cursor cursor) {
        customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
        customerName = cursor.getString(cursor.getColumnIndex("name"));
        payment = cursor.getDouble(cursor.getColumnIndex("payment"));
        originalPayment = payment;
    }

    public boolean isChanged() {
        return payment != originalPayment;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter adapter) {
        return new PaymentInputItem(adapter);
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {
        holder = (PaymentInputItem) baseHolder;
        holder.customer.setText(customerName);
        holder.payment.setText(payment != 0 ? String.format(Locale.US, "%2.2f", payment) : "");
    }

    /**
     * Redraws through the adapter of the last bound holder; nothing before the first bind.
     */
    @Override
    public void release() {
        if (holder != null) holder.adapter.notifyDataSetChanged();
    }

    @Override
    public long getId() {
        return 0;
    }

    @Override
    public void fillValues(ContentValues values) {
        values.put("id_customer", customerId);
        values.put("payment", payment);
    }

    @Override
    public int getLayoutId() {
        return R.layout.multipayment_input_item;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public int getViewType() {
        return 74;
    }
}
