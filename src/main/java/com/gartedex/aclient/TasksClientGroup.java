package com.gartedex.aclient;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.gartedex.aclient.classes.ListGroup;
import com.gartedex.aclient.classes.ListItemHolder;

import java.util.ArrayList;

/**
 * One customer address with its tasks of the day, for the tasks tab grouped by customer.
 */
class TasksClientGroup extends ListGroup {
    String customerId;
    String addressId;
    String customerName;
    String customerStatus;
    String addressName;
    final TasksActivity tasksActivity;

    TasksClientGroup(TasksActivity tasksActivity, Context context) {
        super(context);
        this.tasksActivity = tasksActivity;
    }

    public void loadFromCursor(Cursor cursor) {
        customerId = cursor.getString(cursor.getColumnIndex("id_customer"));
        addressId = cursor.getString(cursor.getColumnIndex("id_address"));
        customerName = cursor.getString(cursor.getColumnIndex("name"));
        customerStatus = cursor.getString(cursor.getColumnIndex("status"));
        addressName = cursor.getString(cursor.getColumnIndex("address"));
    }

    @Override
    public void bindHolder(ListItemHolder view) {
        TaskCustomerViewHolder holder = (TaskCustomerViewHolder) view;
        holder.customerName.setText(customerName);
        holder.customerStatus.setVisibility(TextUtils.isEmpty(customerStatus) ? View.GONE : View.VISIBLE);
        holder.customerStatus.setText(String.format("Статус: %s", customerStatus));
        holder.addressName.setVisibility(View.VISIBLE);
        holder.addressName.setText(addressName);
    }

    @Override
    public int getLayoutId() {
        return R.layout.task_customer_item;
    }

    @Override
    public ListItemHolder createHolder() {
        return new TaskCustomerViewHolder(tasksActivity, null);
    }

    @Override
    public void loadChildren() {
        if (children == null) children = new ArrayList<>();
        String sql = TasksActivity.TASKS_QUERY + "WHERE " + tasksActivity.filter.getSelection()
                + " AND IFNULL(tasks.id_customer,'')=? AND IFNULL(tasks.id_address,'')=? GROUP BY tasks.id_task ORDER BY tasks.date";
        BaseDatabase db = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                Cursor c = db.database.rawQuery(sql, new String[]{customerId == null ? "" : customerId, addressId == null ? "" : addressId});
                while (c.moveToNext()) {
                    TaskListItem item = new TaskListItem(context);
                    item.loadFromCursor(c);
                    children.add(item);
                }
                c.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                db.close();
            }
        }
    }
}
