/*
 * Keeps the views of one refund_item row so RefundItem can fill them without repeated lookups.
 * Each field stays null until bind sets it, so bind must run on the inflated row before
 * RefundItem.bindHolder uses the fields. The constructor takes the adapter but does not keep it.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class RefundItemHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView address;
    protected TextView client;
    protected TextView reqDatetime;
    protected TextView status;
    protected ImageView statusIcon;
    protected ImageView locationWarning;
    /**
     * Row root, read by RefundItem for resources and background.
     */
    protected View itemView;

    public RefundItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.refund_item;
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
        this.locationWarning = (ImageView) view.findViewById(R.id.imgLocationWarning);
    }
}
