/*
 * Caches the views of one vehicle_req_item row for VehicleRequestItem, including fullInfo, a
 * container that the item refills with detail lines in code. bind must run on the inflated view
 * before any field is used, and the constructor ignores its adapter argument.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class VehicleRequestHolder extends ListItemHolder
{
    protected View root;
    protected TextView typeView, addressView, clientView, datetimeView, statusView;

    protected ImageView statusIcon;
    protected ImageView warningIcon;
    /**
     * Detail panel whose children are built by the item at bind time, not taken from the layout.
     */
    protected LinearLayout fullInfo;

    public VehicleRequestHolder(BaseAdapter adapter) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.vehicle_req_item;
    }

    @Override
    public void bind(View view) {
        // Each view is looked up once; a missing id leaves its field null.
        root = view;
        typeView = (TextView) view.findViewById(R.id.tvItemType);
        addressView = (TextView) view.findViewById(R.id.tvAddress);
        clientView = (TextView) view.findViewById(R.id.tvClient);
        datetimeView = (TextView) view.findViewById(R.id.tvReqDatetime);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        statusIcon = (ImageView) view.findViewById(R.id.ivStatusIcon);
        warningIcon = (ImageView)view.findViewById(R.id.imgLocationWarning);
        fullInfo = (LinearLayout) view.findViewById(R.id.llFullInfo);
    }
}
