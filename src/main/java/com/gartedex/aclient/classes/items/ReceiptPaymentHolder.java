/*
 * Caches the views of one row that also shows an address. bind keeps the inflated view as rootView
 * and looks up the type, client, address, time and status texts and the status icon by id, from
 * the layout that getLayoutId names.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class ReceiptPaymentHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView clientView;
    protected TextView addressView;
    protected TextView requestDatetime;
    protected TextView statusView;
    protected ImageView statusIcon;
    protected View rootView;

    public ReceiptPaymentHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.receiptpayment_item;
    }

    @Override
    public void bind(View v) {
        // Must run before ReceiptPaymentRecord.bindHolder reads these fields; an id absent from
        // the layout leaves its field null.
        rootView = v;
        itemType = (TextView)v.findViewById(R.id.tvItemType);
        clientView = (TextView)v.findViewById(R.id.tvClient);
        addressView = (TextView)v.findViewById(R.id.tvAddress);
        requestDatetime = (TextView)v.findViewById(R.id.tvReqDatetime);
        statusView = (TextView)v.findViewById(R.id.tvStatus);
        statusIcon = (ImageView)v.findViewById(R.id.ivStatusIcon);
    }
}
