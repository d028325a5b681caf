/*
 * A view holder for a multipayment input row; bind looks up the customer and payment text views
 * once, so later code can fill them without searching the layout again.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class PaymentInputItem extends ListItemHolder {
    TextView customer;
    TextView payment;
    View rootView;
    BaseAdapter adapter;

    /**
     * Only stores the adapter; bind must still be called before the view fields are set.
     */
    public PaymentInputItem(BaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.multipayment_input_item;
    }

    @Override
    public void bind(View view) {
        rootView = view;
        customer = (TextView)view.findViewById(R.id.tvCustomer);
        payment = (TextView)view.findViewById(R.id.tvPayment);
    }

}
