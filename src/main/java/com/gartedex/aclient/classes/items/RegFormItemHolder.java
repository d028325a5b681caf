/*
 * Keeps the views of one regform_item row for RegFormItem after a single lookup by id in bind.
 * Besides the common type, address, client, date, status and location warning views, it holds
 * totalInfo, where RegFormItem writes the formatted count. The adapter given to the constructor is
 * ignored.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class RegFormItemHolder extends ListItemHolder {
    protected TextView itemType;
    protected TextView address;
    protected TextView client;
    protected TextView reqDatetime;
    protected TextView status;
    protected TextView totalInfo;
    protected ImageView statusIcon;
    protected ImageView locationWarning;
    /**
     * Root of the bound row; RegFormItem reads its context and resources and sets its background.
     */
    protected View itemView;

    public RegFormItemHolder(BaseAdapter adapter) {
    }

    @Override
    public int getLayoutId() {
        return R.layout.regform_item;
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
        this.totalInfo = (TextView) view.findViewById(R.id.tvTotalInfo);
    }
}
