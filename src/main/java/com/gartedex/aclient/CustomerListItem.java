/*
 * Represents one customer row in an expandable list. bindCursor copies a customer record's columns
 * into fields, bindHolder paints the row from those fields, and loadChildren fills the group with
 * that customer's addresses from the database. bindCursor must run before bindHolder or
 * loadChildren, because both read the fields it sets; customerId in particular selects the
 * addresses.
 */
package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;
import java.util.Locale;

public class CustomerListItem extends com.gartedex.aclient.classes.ListGroup {
    String customerId;
    String name;
    String status;
    int color;
    String source;

    CustomerListItem(Context dataContext) {
        super(dataContext);
        color = 0;
    }

    CustomerItemHolder holder;
    /**
     * Set by the caller; bindHolder uses it to switch the name between bold and normal type.
     */
    boolean bold;

    public void bindCursor(Cursor c) {
        // getColumnIndex gives -1 for a missing column, so each of these columns must be in the
        // query.
        customerId = c.getString(c.getColumnIndex("id_customer"));
        name = c.getString(c.getColumnIndex("name"));
        status = c.getString(c.getColumnIndex("status"));
        color = AppUtils.parseColor(c.getString(c.getColumnIndex("color")));
        source = c.getString(c.getColumnIndex("source"));

        if (!TextUtils.isEmpty(source)) {
            // Upper-casing lets a source stored as "mt" or "crm" still match the checks in
            // bindHolder.
            source = source.toUpperCase(Locale.getDefault());
        }

    }

    @Override
    public void bindHolder(ListItemHolder h) {
        holder = (CustomerItemHolder)h;
        holder.itemView.setVisibility(View.VISIBLE);

        // Any other source, including null, gets the orange background.
        if ("MT".equals(source)) {
            holder.itemView.setBackgroundResource(R.color.ab_green_icon);
        }
        else
        if ("CRM".equals(source)) {
            holder.itemView.setBackgroundResource(R.color.ab_blue);
        }
        else {
            holder.itemView.setBackgroundResource(R.color.ab_orange_icon);
        }



        holder.customerNameView.setText(name);
        holder.customerNameView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        // Zero stands for no color and shows black text; for example 0x00FF00 becomes 0xFF00FF00,
        // which is opaque green.
        if (color != 0) {
            // Non-negative values carry no alpha bits; flip them to an opaque color
            holder.customerNameView.setTextColor(color >= 0 ? color ^ 0xff000000 : color);
        }
        else {
            holder.customerNameView.setTextColor(Color.BLACK);
        }
        if (!TextUtils.isEmpty(status)) {
            // With a status, the name loses its bottom padding so the status line sits right under
            // it. Without one, the bottom padding is set equal to the top padding.
            holder.customerNameView.setPadding(holder.customerNameView.getPaddingLeft(), holder.customerNameView.getPaddingTop(), holder.customerNameView.getPaddingRight(), 0);
            holder.customerStatusView.setVisibility(View.VISIBLE);
            holder.customerStatusView.setText(String.format("Статус: %s", status));
        } else {
            holder.customerNameView.setPadding(holder.customerNameView.getPaddingLeft(), holder.customerNameView.getPaddingTop(), holder.customerNameView.getPaddingRight(), holder.customerNameView.getPaddingTop());
            holder.customerStatusView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.customer_item;
    }

    @Override
    public ListItemHolder createHolder() {
        // The holder is created without an adapter.
        return new CustomerItemHolder(null);
    }

    @Override
    public void loadChildren() {
        // Existing children are kept, and the addresses are appended after them.
        if (children == null) {
            children = new ArrayList<>();
        }

        BaseDatabase db = new DatabaseHelper(context);
        // Locking on DatabaseHelper.class serializes this with other database users that lock the
        // same class, such as SortOrder.
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.query("address", new String[] {"*"}, "id_customer=?", new String[] {customerId}, null, null, null);

                while (c.moveToNext()) {
                    AddressItem addr = new AddressItem();
                    addr.readFromCursor(c);
                    children.add(addr);
                }

                c.close();
            }
            catch (Exception e) {
            	Crashlytics.logException(e);
                e.printStackTrace();
            }
            finally {
                db.close();
            }

        }

    }

}
