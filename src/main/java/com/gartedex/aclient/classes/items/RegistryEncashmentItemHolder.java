/*
 * Keeps the views of one registry_encashment_item row, looked up once by id in bind. It has a
 * totals view in place of the address and client views that the other holders keep, alongside the
 * type, date, status and location warning views. The adapter passed in is not stored.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class RegistryEncashmentItemHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView totals;
    protected TextView reqDatetime;
    protected TextView status;
    protected ImageView statusIcon;
    protected ImageView locationWarning;
    /**
     * Root of the row view given to bind.
     */
    protected View itemView;

    public RegistryEncashmentItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.registry_encashment_item;
    }

    @Override
    public void bind(View view) {
        this.itemView = view;
        this.itemType = (TextView) view.findViewById(R.id.tvItemType);
        this.totals = (TextView) view.findViewById(R.id.tvTotals);
        this.reqDatetime = (TextView) view.findViewById(R.id.tvReqDatetime);
        this.status = (TextView) view.findViewById(R.id.tvStatus);
        this.statusIcon = (ImageView) view.findViewById(R.id.ivStatusIcon);
        this.locationWarning = (ImageView) view.findViewById(R.id.imgLocationWarning);
    }
}
