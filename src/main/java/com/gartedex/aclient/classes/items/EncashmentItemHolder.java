/*
 * Holds the views of one encashment_item row for EncashmentItem. bind finds each view by id once
 * and stores it, and EncashmentItem.bindHolder and release then write into those fields. It has a
 * totalInfo view, which EncashmentItem fills with the payment amount, and no location warning
 * view. The constructor ignores its adapter.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class EncashmentItemHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView address;
    protected TextView client;
    protected TextView reqDatetime;
    protected TextView status;
    protected TextView totalInfo;
    protected ImageView statusIcon;
    /**
     * Row root, used by the item for context, resources and background color.
     */
    protected View itemView;

    public EncashmentItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.encashment_item;
    }

    @Override
    public void bind(View view) {
        this.itemView = view;
        this.itemType = (TextView) view.findViewById(R.id.tvItemType);
        this.address = (TextView) view.findViewById(R.id.tvAddress);
        this.client = (TextView) view.findViewById(R.id.tvClient);
        this.reqDatetime = (TextView) view.findViewById(R.id.tvReqDatetime);
        this.status = (TextView) view.findViewById(R.id.tvStatus);
        this.statusIcon = (ImageView) view.findViewById(R.id.ivStatusIcon);
        this.totalInfo = (TextView) view.findViewById(R.id.tvTotalInfo);
    }
}
