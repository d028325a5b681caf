/*
 * Holds the customer name, customer status and address views of one task customer row inflated
 * from task_customer_item. bind looks them up by id in the row, and they stay null until it has
 * run.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

class TaskCustomerViewHolder extends ListItemHolder {
    TextView addressName;
    TextView customerName;
    TextView customerStatus;

    TaskCustomerViewHolder(TasksActivity tasksActivity, BaseAdapter baseAdapter) {
    }

    public int getLayoutId() {
        return R.layout.task_customer_item;
    }

    public void bind(View view) {
        this.customerName = (TextView) view.findViewById(R.id.tvCustomerName);
        this.customerStatus = (TextView) view.findViewById(R.id.tvCustomerStatus);
        this.addressName = (TextView) view.findViewById(R.id.tvAddressName);
    }
}
