/*
 * View holder for the supply edit row layout. bind keeps the root view and looks up the icon,
 * product name, count, price and sum views so an item can fill them. The adapter and root view are
 * protected, so subclasses can reach them. bind must run before any item writes into these fields.
 */
package com.gartedex.aclient;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.classes.ListItemHolder;

public class SupplyEditHolder extends ListItemHolder {


    protected BaseAdapter adapter;

    ImageView icon;
    TextView productName;
    TextView countView;
    TextView priceView;
    TextView sumView;
    protected View view;

    public SupplyEditHolder(BaseAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.supply_edit;
    }

    @Override
    public void bind(View rootView) {
        view = rootView;
        icon = (ImageView) rootView.findViewById(R.id.ivSerialIcon);
        productName = (TextView) rootView.findViewById(R.id.tvProdName);
        LinearLayout info = (LinearLayout) rootView.findViewById(R.id.llInfo);
        countView = (TextView) rootView.findViewById(R.id.tvCount);
        priceView = (TextView) rootView.findViewById(R.id.tvPrice);
        sumView = (TextView) rootView.findViewById(R.id.tvSum);


    }
}
