/*
 * Caches the views of one passon_item row so PassonEquipItem can fill them without searching the
 * view tree again. bind must run on the inflated view before any field is read, and the
 * constructor ignores its adapter argument.
 */
package com.gartedex.aclient.classes.items;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartedex.aclient.R;
import com.gartedex.aclient.classes.ListItemHolder;

class PassonItemHolder extends ListItemHolder
{
    /**
     * The whole row; the item uses its resources, context and background.
     */
    protected View root;
    protected TextView typeView, addressView, clientView, datetimeView, statusView;

    protected ImageView statusIcon;
    protected ImageView warningIcon;

    public PassonItemHolder(BaseAdapter adapter) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.passon_item;
    }

    @Override
    public void bind(View view) {
        // Each lookup is done once here; a missing id leaves its field null.
        root = view;
        typeView = (TextView) view.findViewById(R.id.tvItemType);
        addressView = (TextView) view.findViewById(R.id.tvAddress);
        clientView = (TextView) view.findViewById(R.id.tvClient);
        datetimeView = (TextView) view.findViewById(R.id.tvReqDatetime);
        statusView = (TextView) view.findViewById(R.id.tvStatus);
        statusIcon = (ImageView) view.findViewById(R.id.ivStatusIcon);
        warningIcon = (ImageView)view.findViewById(R.id.imgLocationWarning);
    }
}
