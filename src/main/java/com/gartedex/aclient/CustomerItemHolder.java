/*
 * Holder for a customer list row: getLayoutId names the layout to inflate, and bind keeps the
 * row's viewType, name and status views so later code can fill them.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class CustomerItemHolder extends ListItemHolder {
    View itemView;
    TextView customerNameView;
    TextView customerStatusView;

    CustomerItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.customer_item;
    }

    @Override
    public void bind(View view) {
        // These fields stay null until bind runs on a view inflated from customer_item.
        itemView = view.findViewById(R.id.viewType);
        customerNameView = view.findViewById(R.id.tvCustomerName);
        customerStatusView = view.findViewById(R.id.tvCustomerStatus);
    }
}
