/*
 * List item for one planned visit. loadFromCursor reads the plan's ids, date, customer, address
 * and visited flag, and bindHolder shows the date, customer and address in a VisitPlanHolder.
 * release then styles the row by the visited flag and needs a bound holder.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListItem;
import com.gartedex.aclient.classes.ListItemHolder;

public class VisitPlanItem implements ListItem {

    String visitPlanId, visitDate, customerName, address, addressId, customerId;

    boolean visited;

    VisitPlanHolder holder;

    /**
     * Seconds since the epoch of visitDate; it is also the item id and stays 0 if the date could
     * not be read or parsed.
     */
    long timestamp = 0;

    public VisitPlanItem() {

    }

    @Override
    public ListItemHolder createHolder(BaseAdapter parentAdapter) {
        return new VisitPlanHolder(parentAdapter);
    }

    @Override
    public void bindHolder(ListItemHolder baseHolder) {
        holder = (VisitPlanHolder)baseHolder;
        // Shows the day.month.year date followed by the full weekday name.
        holder.dateView.setText(AppUtils.formatTimestampWith(timestamp, "dd.MM.yyyy, EEEE"));
        holder.customerView.setText(customerName);
        holder.addressView.setText(address);
        release();
    }

    @Override
    public int getLayoutId() {
        return R.layout.visitplan_item;
    }

    @Override
    public long getId() {
        return timestamp;
    }

    public void loadFromCursor(Cursor cursor) {
        try{
            visitPlanId = cursor.getString(cursor.getColumnIndex("id_visitplan"));
            visitDate = cursor.getString(cursor.getColumnIndex("visit_date"));
            customerName = cursor.getString(cursor.getColumnIndex("customer_name"));
            address = cursor.getString(cursor.getColumnIndex("address"));
            // Only a stored 1 counts as visited; any other number gives false.
            visited = cursor.getInt(cursor.getColumnIndex("visited")) == 1;
            addressId = cursor.getString(cursor.getColumnIndex("id_address"));
            customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
            timestamp = AppUtils.parseDate(visitDate).getTimeInMillis()/1000;
        } catch(Exception ex) {
            Crashlytics.logException(ex);
            AppUtils.writeLog(VisitPlanItem.class.getName() + " : " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    @Override
    public int getViewType() {
        return 11;
    }

    @Override
    public void fillValues(ContentValues values) {

    }

    @Override
    public void release() {
        // Visited rows get the address selector background and show the icon; others get the
        // platform list selector and hide the icon.
        if(visited) {
            holder.root.setBackgroundResource(R.drawable.address_selector);
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.root.setBackgroundResource(android.R.drawable.list_selector_background);
            holder.icon.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isSelectable() {
        return true;
    }
}
