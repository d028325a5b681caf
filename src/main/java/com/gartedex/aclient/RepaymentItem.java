/*
 * List item for one repayment. loadFromCursor reads the id, amount, date and optional address and
 * customer name, and bindHolder shows them in a RepaymentHolder. The item keeps the last holder it
 * was bound to, so release can redraw the checkbox icon and background to match checked.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;


import java.util.Calendar;
import java.util.Locale;

public class RepaymentItem implements ListItem {

    /**
     * Seconds since the epoch of paymentDate, also used as the item id, so payments on the same
     * date report the same id.
     */
    long timestamp = 0;

    public boolean hidden = false;

    public boolean checked = false;

    public String paymentId = "00000000-0000-0000-0000-000000000000";

    public double amount = 0;

    String paymentDate = AppUtils.toDateString(Calendar.getInstance());

    String address = null, name = null;

    RepaymentHolder holder;

    public RepaymentItem() {
        // Defaults the item to the current date: the date string is parsed back and its
        // milliseconds are divided by 1000.
        timestamp = AppUtils.parseDate(paymentDate).getTimeInMillis()/1000;
    }

    @Override
    public ListItemHolder createHolder(BaseAdapter parentAdapter) {
        return new RepaymentHolder(parentAdapter);
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {
        holder = (RepaymentHolder)baseHolder;
        String currencyLong = AppPreferences.from(holder.root.getContext()).getCurrencyLong();

        holder.dateView.setText(AppUtils.formatTimestamp(timestamp));
        // Shows the amount with two decimals, then a space and the long currency name; for
        // example, 1500 becomes 1500.00 followed by that name.
        holder.valueView.setText(String.format(Locale.US,
                StringHelper.concat("%2.2f ", currencyLong), amount));
        // hidden hides only the address line; the client name stays visible.
        holder.addressView.setVisibility(hidden?View.GONE:View.VISIBLE);
        holder.clientView.setText(name);
        holder.addressView.setText(address);
        holder.clientView.setSelected(true);
        holder.addressView.setSelected(true);
        // Applies the checked state to the freshly bound holder.
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.repayment_item;
    }

    @Override
    public long getId() {
        return timestamp;
    }

    public void loadFromCursor(Cursor cursor) {
        paymentId = cursor.getString(cursor.getColumnIndex("id_payment"));
        amount = cursor.getDouble(cursor.getColumnIndex("payment"));
        paymentDate = cursor.getString(cursor.getColumnIndex("payment_date"));
        timestamp = AppUtils.parseDate(paymentDate).getTimeInMillis()/1000;

        int index;
        // address and name are optional columns; when one is absent, its field keeps its previous
        // value, which is null for a new item.
        if((index = cursor.getColumnIndex("address"))>-1) {
            address = cursor.getString(index);
        }

        if((index = cursor.getColumnIndex("name"))>-1) {
            name = cursor.getString(index);
        }
    }

    @Override
    public int getViewType() {
        return 60;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public void release() {
        // Nothing to draw until bindHolder has stored a holder.
        if(this.holder==null) return;
        holder.dateView.setCompoundDrawablesWithIntrinsicBounds(
                checked?R.drawable.ic_checkbox_checked:R.drawable.ic_checkbox_unchecked,
                0, 0, 0);
        holder.root.setBackgroundResource(checked?R.drawable.address_selector:0);
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
